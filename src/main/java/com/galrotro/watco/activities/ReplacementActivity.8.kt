package com.galrotro.watco.activities

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.galrotro.watco.R
import com.galrotro.watco.dialogs.ListDialog
import com.galrotro.watco.dialogs.LoadingDialog
import com.galrotro.watco.utils.bin.GeneralBin
import com.galrotro.watco.utils.storage.local.PreferenceManager
import com.google.android.material.textfield.TextInputEditText
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

// Lookup and date-field part of ReplacementActivity: it fills the date field and loads
// sub-division, section, consumer and meter details over Volley.
// Members of the class used here, declared in other parts:
//   private lateinit var tietAadhaarNo: TextInputEditText
//   private lateinit var tietAddress: TextInputEditText
//   private lateinit var tietCategoryOfBuilding: TextInputEditText
//   private lateinit var tietConsumerNumber: TextInputEditText
//   private lateinit var tietExistingMeterNo: TextInputEditText
//   private lateinit var tietHoldingNoOfBuilding: TextInputEditText
//   private lateinit var tietMeterMake: TextInputEditText
//   private lateinit var tietMeterSerialNo: TextInputEditText
//   private lateinit var tietMobileNumber: TextInputEditText
//   private lateinit var tietNoAndLocOfPlot: TextInputEditText
//   private lateinit var tietParentRelation: TextInputEditText
//   private lateinit var tietPlotOwner: TextInputEditText
//   private lateinit var tietSection: TextInputEditText
//   private lateinit var tietSize: TextInputEditText
//   private lateinit var tietSubDivision: TextInputEditText
//   private lateinit var tietWardNo: TextInputEditText
class ReplacementActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var tietDateOfReplacement: TextInputEditText
    /**
     * This holds the time at which the activity object was created, and dateFormat() writes
     * whatever this calendar holds when it is called.
     */
    private val mCalendar: Calendar = Calendar.getInstance()

    /**
     * Locale.US keeps the digits and separators in the fixed yyyy/MM/dd pattern (four-digit year,
     * two-digit month and day) whatever the device locale is.
     */
    private fun dateFormat() {
        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US)
        tietDateOfReplacement.setText(simpleDateFormat.format(mCalendar.time))
    }

    private fun getSubDivisionList() {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        val subDivisionListRequest = SubDivisionListRequest(this, loadingDialog, Request.Method.POST, "https://api.example/index.php/mobile_api/user/getSubDivisionList", Response.Listener { response ->

            try {
                val jsonObject = JSONObject(response)

                // If "status" is missing or not a boolean, getBoolean throws a JSONException,
                // which is caught below. A false status opens no list and sets neither preference
                // flag.
                if (jsonObject.getBoolean("status")) {
                    val sharedPreferenceManager = PreferenceManager(applicationContext)
                    // This flag is set before the records are parsed. If a record later throws, it
                    // stays true while IS_LIST_OF_AREA is not set and no dialog opens.
                    sharedPreferenceManager.setBoolean("IS_GET_SUB_DIVISION_LIST", true)

                    val records = jsonObject.getJSONArray("records")
                    val areaBins: MutableList<GeneralBin> = ArrayList()

                    // Each record must have both "id" and "name". One bad record throws and drops
                    // the whole list, so no partial list is shown. An empty array still opens the
                    // dialog with no entries.
                    for (i in 0 until records.length()) {
                        areaBins.add(GeneralBin(records.getJSONObject(i).getString("id"), records.getJSONObject(i).getString("name")))
                    }

                    // The section list sets this same key, so it shows that either list loaded,
                    // not which one.
                    sharedPreferenceManager.setBoolean("IS_LIST_OF_AREA", true)

                    // Initialize an instance of ListDialog class
                    ListDialog(this, getString(R.string._sub_division), areaBins, tietSubDivision).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // This runs after the try/catch, so the dialog is dismissed on a false status and on a
            // JSONException as well as on success.
            loadingDialog.dismiss()
        }, SubDivisionListErrorListener(loadingDialog))

        // Each call builds and starts its own request queue, so two taps send two independent
        // requests, each with its own loading dialog.
        val requestQueue = Volley.newRequestQueue(applicationContext)
        // Volley waits 30000 ms, then retries once. With a backoff multiplier of 1.0 the retry
        // waits 30000 + 30000 × 1.0 = 60000 ms, so the error listener can fire up to about 90 s
        // after the request is sent.
        subDivisionListRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
        requestQueue.add(subDivisionListRequest)
    }

    private fun getSectionList() {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        val sectionListRequest = SectionListRequest(this, loadingDialog, Request.Method.POST, "https://api.example/index.php/mobile_api/user/getSectionList", Response.Listener { response ->

            try {
                val jsonObject = JSONObject(response)

                if (jsonObject.getBoolean("status")) {
                    val sharedPreferenceManager = PreferenceManager(applicationContext)
                    // This flag is written before the records are parsed, so it stays true even if
                    // a record then throws.
                    sharedPreferenceManager.setBoolean("IS_GET_SECTION_LIST", true)

                    val records = jsonObject.getJSONArray("records")
                    val areaBins: MutableList<GeneralBin> = ArrayList()

                    for (i in 0 until records.length()) {
                        areaBins.add(GeneralBin(records.getJSONObject(i).getString("id"), records.getJSONObject(i).getString("name")))
                    }

                    // The sub-division list sets the same key.
                    sharedPreferenceManager.setBoolean("IS_LIST_OF_AREA", true)

                    // Initialize an instance of ListDialog class
                    ListDialog(this, getString(R.string._section), areaBins, tietSection).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // This dismiss runs whether the JSON parsed or not.
            loadingDialog.dismiss()
        }, SectionListErrorListener(loadingDialog))

        val requestQueue = Volley.newRequestQueue(applicationContext)
        sectionListRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
        requestQueue.add(sectionListRequest)
    }

    private fun getConsumerDetails(conCode: String) {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        val consumerDetailsRequest = ConsumerDetailsRequest(this, conCode, loadingDialog, Request.Method.POST, "https://api.example/index.php/mobile_api/user/getConsumerDetails", Response.Listener { response ->

            try {
                val jsonObject = JSONObject(response)

                if (jsonObject.getBoolean("status")) {
                    // Here "records" is a single object, not an array as in the list endpoints.
                    val records = jsonObject.getJSONObject("records")
                    // The fields are set in order. A missing key throws partway through, which
                    // leaves the earlier fields filled and the later ones holding their previous
                    // text.
                    tietConsumerNumber.setText(records.getString("consumer_number"))
                    tietPlotOwner.setText(records.getString("plot_owner_name"))
                    tietParentRelation.setText(records.getString("relation_name"))
                    tietAddress.setText(records.getString("address"))
                    tietExistingMeterNo.setText(records.getString("meter_number"))
                    tietNoAndLocOfPlot.setText(records.getString("plot_location"))
                    tietHoldingNoOfBuilding.setText(records.getString("building_number"))
                    tietWardNo.setText(records.getString("ward_number"))
                    tietCategoryOfBuilding.setText(records.getString("building_category"))
                    tietMobileNumber.setText(records.getString("mobile_number"))
                    tietAadhaarNo.setText(records.getString("aadhaar_number"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            loadingDialog.dismiss()
        }, ConsumerDetailsErrorListener(loadingDialog))

        val requestQueue = Volley.newRequestQueue(applicationContext)
        consumerDetailsRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
        requestQueue.add(consumerDetailsRequest)
    }

    private fun getMeterDetails(conCode: String) {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        val meterDetailsRequest = MeterDetailsRequest(this, conCode, loadingDialog, Request.Method.POST, "https://api.example/index.php/mobile_api/user/getMeterDetails", Response.Listener { response ->

            try {
                val jsonObject = JSONObject(response)

                if (jsonObject.getBoolean("status")) {
                    val records = jsonObject.getJSONObject("records")

                    // This reads "meter_number" from the meter endpoint, and it fills a different
                    // field from the one set by the consumer details response.
                    tietMeterSerialNo.setText(records.getString("meter_number"))
                    tietMeterMake.setText(records.getString("meter_make"))
                    tietSize.setText(records.getString("meter_size"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            loadingDialog.dismiss()
        }, MeterDetailsErrorListener(loadingDialog))

        val requestQueue = Volley.newRequestQueue(applicationContext)
        meterDetailsRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
        requestQueue.add(meterDetailsRequest)
    }

    // Request
    private inner class SubDivisionListRequest
    /**
     * Set parameters for sub-division list request and error listener
     *
     * @param url           Url of the target server
     * @param listener      Response listener
     * @param errorListener Response error listener
     */
    (private val context: Context, private val loadingDialog: LoadingDialog, method: Int, url: String?, listener: Response.Listener<String?>?, errorListener: Response.ErrorListener?) : StringRequest(method, url, listener, errorListener) {
        // Volley calls getParams when it builds the POST body, so the token is read from stored
        // preferences at send time, not when the request object is made.
        override fun getParams(): Map<String, String> {
            val request = HashMap<String, String>()

            val sharedPreferenceManager = PreferenceManager(context)
            val userBin = sharedPreferenceManager.user
            request["TokenNo"] = userBin.tokenNo.toString()

            return request
        }
    }

    private inner class SectionListRequest
    /**
     * Set parameters for section list request and error listener
     *
     * @param url           Url of the target server
     * @param listener      Response listener
     * @param errorListener Response error listener
     */
    (private val context: Context, private val loadingDialog: LoadingDialog, method: Int, url: String?, listener: Response.Listener<String?>?, errorListener: Response.ErrorListener?) : StringRequest(method, url, listener, errorListener) {
        override fun getParams(): Map<String, String> {
            val request = HashMap<String, String>()

            val sharedPreferenceManager = PreferenceManager(context)
            val userBin = sharedPreferenceManager.user
            request["TokenNo"] = userBin.tokenNo.toString()

            return request
        }
    }

    private inner class ConsumerDetailsRequest
    /**
     * Set parameters for consumer details request and error listener
     *
     * @param url           Url of the target server
     * @param listener      Response listener
     * @param errorListener Response error listener
     */
    (private val context: Context, private val conCode: String, private val loadingDialog: LoadingDialog, method: Int, url: String?, listener: Response.Listener<String?>?, errorListener: Response.ErrorListener?) : StringRequest(method, url, listener, errorListener) {
        // This sends the same token as the list requests, plus the consumer code.
        override fun getParams(): Map<String, String> {
            val request = HashMap<String, String>()

            val sharedPreferenceManager = PreferenceManager(context)
            val userBin = sharedPreferenceManager.user
            request["TokenNo"] = userBin.tokenNo.toString()
            // The consumer code is sent exactly as passed in, alongside the token.
            request["ConCode"] = conCode

            return request
        }
    }

    private inner class MeterDetailsRequest
    /**
     * Set parameters for meter details request and error listener
     *
     * @param url           Url of the target server
     * @param listener      Response listener
     * @param errorListener Response error listener
     */
    (private val context: Context, private val conCode: String, private val loadingDialog: LoadingDialog, method: Int, url: String?, listener: Response.Listener<String?>?, errorListener: Response.ErrorListener?) : StringRequest(method, url, listener, errorListener) {
        override fun getParams(): Map<String, String> {
            val request = HashMap<String, String>()

            val sharedPreferenceManager = PreferenceManager(context)
            val userBin = sharedPreferenceManager.user
            request["TokenNo"] = userBin.tokenNo.toString()
            request["ConCode"] = conCode

            return request
        }
    }

    // Error Listener
    private inner class SubDivisionListErrorListener
    /**
     * Dismisses the loading dialog when the request fails
     *
     */
    constructor(private val loadingDialog: LoadingDialog) : Response.ErrorListener {
        // On timeout or HTTP failure only the dialog is closed. No message is shown, and the
        // target fields keep their current text.
        override fun onErrorResponse(error: VolleyError) {
            loadingDialog.dismiss()
        }
    }

    private inner class SectionListErrorListener
    /**
     * Dismisses the loading dialog when the request fails
     *
     */
    constructor(private val loadingDialog: LoadingDialog) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            loadingDialog.dismiss()
        }
    }

    private inner class ConsumerDetailsErrorListener
    /**
     * Dismisses the loading dialog when the request fails
     *
     */
    constructor(private val loadingDialog: LoadingDialog) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            loadingDialog.dismiss()
        }
    }

    private inner class MeterDetailsErrorListener
    /**
     * Dismisses the loading dialog when the request fails
     *
     */
    constructor(private val loadingDialog: LoadingDialog) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            loadingDialog.dismiss()
        }
    }
}
