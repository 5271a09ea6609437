/*
 * Runs a two-step form for adding a consumer: the first panel collects division, sub-division and
 * section, and the second collects consumer details that are handed to PreviewActivity. Division
 * text comes from stored preferences as "name #id", and each server request reads the id after "#"
 * from the field chosen just before it. Sub-division and section are picked from lists fetched
 * with Volley POST requests and shown in a ListDialog. Next on the first panel asks the server for
 * a consumer number, and only a successful reply swaps the panels and fills the read-only number
 * field. Each request shows a LoadingDialog that its success listener or its error listener
 * dismisses.
 */
package com.galrotro.watco.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.galrotro.watco.utils.rest.VolleyQueue
import com.galrotro.watco.R
import com.galrotro.watco.dialogs.ListDialog
import com.galrotro.watco.dialogs.LoadingDialog
import com.galrotro.watco.utils.bin.GeneralBin
import com.galrotro.watco.utils.finals.Values
import com.galrotro.watco.utils.storage.local.PreferenceManager
import com.galrotro.watco.utils.rest.RestAPI
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

class AddConsumerActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Step navigation: the location Next triggers number generation, the consumer Next opens the
     * preview, and Back returns to the location panel.
     */
    private lateinit var btnConsumerDetailsNext: Button
    private lateinit var btnLocationDetailsNext: Button
    private lateinit var btnConsumerDetailsBack: Button

    /**
     * The two form panels; the code keeps exactly one of them visible by setting one VISIBLE and
     * the other GONE together.
     */
    private lateinit var viewLocationDetails: View
    private lateinit var viewConsumerDetails: View

    /**
     * Each til field is the layout that shows the validation error, and the matching tiet field
     * holds the text that is validated and sent.
     */
    private lateinit var tilDivision: TextInputLayout
    private lateinit var tietDivision: TextInputEditText
    private lateinit var tilSubDivision: TextInputLayout
    private lateinit var tietSubDivision: TextInputEditText
    private lateinit var tilSection: TextInputLayout
    private lateinit var tietSection: TextInputEditText
    private lateinit var tilConsumerNumber: TextInputLayout
    private lateinit var tietConsumerNumber: TextInputEditText
    private lateinit var tilPlotOwner: TextInputLayout
    private lateinit var tietPlotOwner: TextInputEditText
    private lateinit var tilParentRelation: TextInputLayout
    private lateinit var tietParentRelation: TextInputEditText
    private lateinit var tilAddress: TextInputLayout
    private lateinit var tietAddress: TextInputEditText
    /**
     * This field has no layout partner and no validator; its text is only copied into the preview
     * intent.
     */
    private lateinit var tietNoAndLocOfPlot: TextInputEditText
    private lateinit var tilHoldingNoOfBuilding: TextInputLayout
    private lateinit var tietHoldingNoOfBuilding: TextInputEditText
    private lateinit var tilWardNo: TextInputLayout
    private lateinit var tietWardNo: TextInputEditText
    private lateinit var tilCategoryOfBuilding: TextInputLayout
    private lateinit var tietCategoryOfBuilding: TextInputEditText
    private lateinit var tilMobileNumber: TextInputLayout
    private lateinit var tietMobileNumber: TextInputEditText
    private lateinit var tilAadhaarNo: TextInputLayout
    private lateinit var tietAadhaarNo: TextInputEditText
    private lateinit var tilOptionalConNo: TextInputLayout
    private lateinit var tietOptionalConNo: TextInputEditText


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_consumer)

        // init looks views up with findViewById, so it must run after setContentView has inflated
        // the layout.
        init()
    }

    private fun init() {

        // The toolbar's back arrow closes this screen without saving anything typed.
        val topAppBar = findViewById<Toolbar>(R.id.topAppBar)
        topAppBar.setNavigationIcon(R.drawable.ic_back_arrow)
        topAppBar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        findViewById<TextView>(R.id.tvSearchByMobileNotice).visibility = View.GONE

        btnLocationDetailsNext = findViewById(R.id.btnLocationDetailsNext)
        btnConsumerDetailsNext = findViewById(R.id.btnConsumerDetailsNext)
        btnConsumerDetailsBack = findViewById(R.id.btnConsumerDetailsBack)

        viewLocationDetails = findViewById(R.id.viewLocationDetails)
        viewConsumerDetails = findViewById(R.id.viewConsumerDetails)

        tilDivision = findViewById(R.id.tilDivision)
        tietDivision = findViewById(R.id.tietDivision)
        tilSubDivision = findViewById(R.id.tilSubDivision)
        tietSubDivision = findViewById(R.id.tietSubDivision)
        tilSection = findViewById(R.id.tilSection)
        tietSection = findViewById(R.id.tietSection)
        tilConsumerNumber = findViewById(R.id.tilConsumerNumber)
        tietConsumerNumber = findViewById(R.id.tietConsumerNumber)
        tilPlotOwner = findViewById(R.id.tilPlotOwner)
        tietPlotOwner = findViewById(R.id.tietPlotOwner)
        tilParentRelation = findViewById(R.id.tilParentRelation)
        tietParentRelation = findViewById(R.id.tietParentRelation)
        tilAddress = findViewById(R.id.tilAddress)
        tietAddress = findViewById(R.id.tietAddress)
        tietNoAndLocOfPlot = findViewById(R.id.tietNoAndLocOfPlot)
        tilHoldingNoOfBuilding = findViewById(R.id.tilHoldingNoOfBuilding)
        tietHoldingNoOfBuilding = findViewById(R.id.tietHoldingNoOfBuilding)
        tilWardNo = findViewById(R.id.tilWardNo)
        tietWardNo = findViewById(R.id.tietWardNo)
        tilCategoryOfBuilding = findViewById(R.id.tilCategoryOfBuilding)
        tietCategoryOfBuilding = findViewById(R.id.tietCategoryOfBuilding)
        tilMobileNumber = findViewById(R.id.tilMobileNumber)
        tietMobileNumber = findViewById(R.id.tietMobileNumber)
        tilAadhaarNo = findViewById(R.id.tilAadhaarNo)
        tietAadhaarNo = findViewById(R.id.tietAadhaarNo)
        tilOptionalConNo = findViewById(R.id.tilOptionalConNo)
        tietOptionalConNo = findViewById(R.id.tietOptionalConNo)


        // The optional consumer number field is forced visible here; it is not validated but is
        // passed to the preview as the last extra.
        tilOptionalConNo.visibility = View.VISIBLE

        // Making the category field non-focusable keeps the keyboard away, so a tap reaches
        // onClick and opens the fixed category list instead of allowing typed input.
        tietCategoryOfBuilding.isFocusable = false
        tietCategoryOfBuilding.isLongClickable = false

        // The activity is the single click handler, and onClick dispatches on the clicked view's
        // id.
        btnLocationDetailsNext.setOnClickListener(this)
        btnConsumerDetailsNext.setOnClickListener(this)
        btnConsumerDetailsBack.setOnClickListener(this)

        // A tap on the division field reaches onClick but matches no branch, so division keeps the
        // value loaded from preferences below.
        tietDivision.setOnClickListener(this)
        tietSubDivision.setOnClickListener(this)
        tietSection.setOnClickListener(this)
        tietCategoryOfBuilding.setOnClickListener(this)

        // The consumer number is read-only because it is filled from the server's generate reply.
        tietConsumerNumber.isFocusable = false
        tietConsumerNumber.isLongClickable = false

        // Division is stored as "name #id". For example, "North #12" split on "#" gives ["North ",
        // "12"], so the sub-division request sends division_id "12".
        tietDivision.setText(
            "${
                PreferenceManager(applicationContext).getString("DIVISION_NAME")
            } #${
                PreferenceManager(applicationContext).getString(
                    "DIVISION_ID"
                )
            }"
        )
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnLocationDetailsNext -> {
                // Non-short-circuit so every field shows its error
                if (!isDivision() or !isSubDivision() or !isSection()) {
                    return
                }
                // Validation only checks that the fields are non-empty; the switch to the consumer
                // panel waits for the server reply in generateConsumerNumber.
                generateConsumerNumber()
            }
            R.id.btnConsumerDetailsNext -> {
                // With `or`, all four validators run from left to right, and each failing one
                // calls requestFocus, so the last invalid field ends up focused. Parent relation,
                // category, mobile, Aadhaar and optional number are not checked.
                if (
                    !isConsumerNumber() or !isPlotOwner() or !isAddress() or !isWardNo()
                ) {
                    return
                }
                // This activity is not finished here, so returning from the preview shows the form
                // with its values still in place.
                startActivity(showPreview())
            }
            // Going back keeps the consumer-panel text, but pressing the location Next again sends
            // a fresh request for a consumer number.
            R.id.btnConsumerDetailsBack -> {
                viewLocationDetails.visibility = View.VISIBLE
                viewConsumerDetails.visibility = View.GONE
            }
            R.id.tietSubDivision -> {
                getSubDivisionList()
            }
            R.id.tietSection -> {
                getSectionList()
            }
            R.id.tietCategoryOfBuilding -> {
                // The building categories are a fixed local list with ids "1" to "5", so no
                // request is made. The dialog receives the category field as its target.
                val categoryOfBuildingList = ArrayList<GeneralBin>()
                categoryOfBuildingList.add(GeneralBin("1", "Domestic"))
                categoryOfBuildingList.add(GeneralBin("2", "APL"))
                categoryOfBuildingList.add(GeneralBin("3", "BPL"))
                categoryOfBuildingList.add(GeneralBin("4", "Commercial"))
                categoryOfBuildingList.add(GeneralBin("5", "Industrial"))

                ListDialog(
                    this,
                    getString(R.string._category_of_building),
                    categoryOfBuildingList,
                    tietCategoryOfBuilding
                ).show()
            }
        }
    }

    /**
     * Blank or whitespace-only text counts as empty after trim. A failure sets the error, focuses
     * the field and moves the cursor to its end; a pass clears any earlier error. The other
     * validators follow the same pattern.
     */
    private fun isDivision(): Boolean {
        return if (tietDivision.text.toString().trim().isEmpty()) {
            tilDivision.error = getString(R.string.select_division)
            tietDivision.requestFocus()
            tietDivision.setSelection(tietDivision.length())
            false
        } else {
            tilDivision.error = null
            true
        }
    }

    private fun isSubDivision(): Boolean {
        return if (tietSubDivision.text.toString().trim().isEmpty()) {
            tilSubDivision.error = getString(R.string.select_sub_division)
            tietSubDivision.requestFocus()
            tietSubDivision.setSelection(tietSubDivision.length())
            false
        } else {
            tilSubDivision.error = null
            true
        }
    }

    private fun isSection(): Boolean {
        return if (tietSection.text.toString().trim().isEmpty()) {
            tilSection.error = getString(R.string.select_section)
            tietSection.requestFocus()
            tietSection.setSelection(tietSection.length())
            false
        } else {
            tilSection.error = null
            true
        }
    }

    /**
     * The consumer-detail validators show the generic invalid message rather than a field-specific
     * one.
     */
    private fun isConsumerNumber(): Boolean {
        return if (tietConsumerNumber.text.toString().trim().isEmpty()) {
            tilConsumerNumber.error = getString(R.string.invalid)
            tietConsumerNumber.requestFocus()
            tietConsumerNumber.setSelection(tietConsumerNumber.length())
            false
        } else {
            tilConsumerNumber.error = null
            true
        }
    }

    private fun isPlotOwner(): Boolean {
        return if (tietPlotOwner.text.toString().trim().isEmpty()) {
            tilPlotOwner.error = getString(R.string.invalid)
            tietPlotOwner.requestFocus()
            tietPlotOwner.setSelection(tietPlotOwner.length())
            false
        } else {
            tilPlotOwner.error = null
            true
        }
    }

    private fun isAddress(): Boolean {
        return if (tietAddress.text.toString().trim().isEmpty()) {
            tilAddress.error = getString(R.string.invalid)
            tietAddress.requestFocus()
            tietAddress.setSelection(tietAddress.length())
            false
        } else {
            tilAddress.error = null
            true
        }
    }

    private fun isWardNo(): Boolean {
        return if (tietWardNo.text.toString().trim().isEmpty()) {
            tilWardNo.error = getString(R.string.invalid)
            tietWardNo.requestFocus()
            tietWardNo.setSelection(tietWardNo.length())
            false
        } else {
            tilWardNo.error = null
            true
        }
    }

    /**
     * Builds, but does not start, the preview intent. Extras use keys 0 to 14 of
     * Values.DATA_ADD_CONSUMER in a fixed order, so the receiver must read the same indexes.
     */
    private fun showPreview(): Intent {
        val previewIntent = Intent(applicationContext, PreviewActivity::class.java)
        // Index 0 is today's date in the dd-MMM-yyyy pattern; the month abbreviation follows the
        // device's default locale.
        previewIntent.putExtra(
            Values.DATA_ADD_CONSUMER[0],
            SimpleDateFormat("dd-MMM-yyyy").format(Date()).toString()
        )
        // Division, sub-division and section are passed as their full field text, including the
        // "#id" suffix.
        previewIntent.putExtra(Values.DATA_ADD_CONSUMER[1], tietDivision.text.toString())
        previewIntent.putExtra(Values.DATA_ADD_CONSUMER[2], tietSubDivision.text.toString())
        previewIntent.putExtra(Values.DATA_ADD_CONSUMER[3], tietSection.text.toString())
        previewIntent.putExtra(Values.DATA_ADD_CONSUMER[4], tietConsumerNumber.text.toString())
        previewIntent.putExtra(Values.DATA_ADD_CONSUMER[5], tietPlotOwner.text.toString())
        previewIntent.putExtra(Values.DATA_ADD_CONSUMER[6], tietParentRelation.text.toString())
        previewIntent.putExtra(Values.DATA_ADD_CONSUMER[7], tietAddress.text.toString())
        previewIntent.putExtra(Values.DATA_ADD_CONSUMER[8], tietNoAndLocOfPlot.text.toString())
        previewIntent.putExtra(
            Values.DATA_ADD_CONSUMER[9],
            tietHoldingNoOfBuilding.text.toString()
        )
        previewIntent.putExtra(Values.DATA_ADD_CONSUMER[10], tietWardNo.text.toString())
        previewIntent.putExtra(Values.DATA_ADD_CONSUMER[11], tietCategoryOfBuilding.text.toString())
        previewIntent.putExtra(Values.DATA_ADD_CONSUMER[12], tietMobileNumber.text.toString())
        previewIntent.putExtra(Values.DATA_ADD_CONSUMER[13], tietAadhaarNo.text.toString())
        previewIntent.putExtra(Values.DATA_ADD_CONSUMER[14], tietOptionalConNo.text.toString())
        // This marker lets the preview tell this data set apart by the value ADD_CONSUMER.
        previewIntent.putExtra("DATA_SET_TYPE", "ADD_CONSUMER")
        return previewIntent
    }

    /**
     * Fetches sub-divisions for the current division and opens a picker that writes into the
     * sub-division field. The loading dialog stays up until one of the two listeners dismisses it.
     */
    private fun getSubDivisionList() {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        val subDivisionListRequest: StringRequest =
            SubDivisionListRequest(
                this,
                loadingDialog,
                Request.Method.POST,
                RestAPI.GET_SUB_DIVISION_LIST,
                object : Response.Listener<String> {
                    override fun onResponse(response: String?) {
                        try {
                            // A JSON parse failure is caught below, so execution still reaches the
                            // dismiss call after the try block.
                            val responseJson = JSONObject(response!!)
                            // When status is false, no list is shown and the user only sees the
                            // loading dialog close.
                            if (responseJson.getBoolean("status")) {
                                PreferenceManager(applicationContext).setBoolean(
                                    "IS_GET_SUB_DIVISION_LIST",
                                    true
                                )

                                val subDivisionList =
                                    responseJson.getJSONArray("records")
                                val subDivisionArrayList = ArrayList<GeneralBin>()
                                // The range runs from 0 to length minus 1, so an empty records
                                // array yields an empty list and the dialog still opens.
                                for (i in 0..subDivisionList.length() - 1) {
                                    val subDivisionId =
                                        subDivisionList.getJSONObject(i).getString("id")
                                    val subDivisionName =
                                        subDivisionList.getJSONObject(i).getString("name")

                                    subDivisionArrayList.add(
                                        GeneralBin(
                                            subDivisionId,
                                            subDivisionName
                                        )
                                    )
                                }
                                // The same preference flag is also set by the section fetch.
                                PreferenceManager(applicationContext).setBoolean(
                                    "IS_LIST_OF_AREA",
                                    true
                                )
                                ListDialog(
                                    this@AddConsumerActivity,
                                    getString(R.string._sub_division),
                                    subDivisionArrayList,
                                    tietSubDivision
                                ).show()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        // Dismissal sits outside the try block so it runs after success, after a
                        // false status and after a caught JSONException alike.
                        loadingDialog.dismiss()
                    }
                },
                SubDivisionListErrorListener(loadingDialog))

        val requestQueue = VolleyQueue.get(applicationContext)
        // Volley's DefaultRetryPolicy with 30000 ms, one retry and multiplier 1.0 grows the
        // timeout by itself on retry, so the second attempt waits 60000 ms.
        subDivisionListRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
        requestQueue.add(subDivisionListRequest)
    }

    /**
     * Volley calls getParams when it builds the POST body, so the division text is read at send
     * time rather than when the request is created.
     */
    private class SubDivisionListRequest(
        val activity: AddConsumerActivity,
        val loadingDialog: LoadingDialog,
        method: Int,
        url: String,
        listener: Response.Listener<String>?,
        errorListener: Response.ErrorListener?
    ) : StringRequest(method, url, listener, errorListener) {
        override fun getParams(): MutableMap<String, String> {
            val map = HashMap<String, String>()
            map["token"] = PreferenceManager(activity.applicationContext).getString("TOKEN")
            // This requires a "#" in the division text; without one, split returns a single
            // element and index 1 is out of range. Spaces are removed, so "North # 12" sends "12".
            map["division_id"] =
                activity.tietDivision.text.toString().split("#")[1].replace(" ", "")
            return map
        }
    }

    /**
     * On a network or server error, this only logs the error and closes the loading dialog; the
     * user gets no message.
     */
    private class SubDivisionListErrorListener(val loadingDialog: LoadingDialog) :
        Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            Log.e("Status Response - SDIV", error.toString())
            loadingDialog.dismiss()
        }
    }

    /**
     * Same flow as getSectionList's sub-division counterpart, but it lists sections for the chosen
     * sub-division, so a sub-division must already be picked.
     */
    private fun getSectionList() {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        val sectionListRequest: StringRequest =
            SectionListRequest(
                this,
                loadingDialog,
                Request.Method.POST,
                RestAPI.GET_SECTION_LIST,
                object : Response.Listener<String> {
                    override fun onResponse(response: String?) {
                        try {
                            val responseJson = JSONObject(response!!)
                            // A false status skips the picker, and the dismiss call below still
                            // runs.
                            if (responseJson.getBoolean("status")) {
                                PreferenceManager(applicationContext).setBoolean(
                                    "IS_GET_SECTION_LIST",
                                    true
                                )

                                val sectionList = responseJson.getJSONArray("records")
                                val sectionArrayList = ArrayList<GeneralBin>()
                                // Each record supplies an id and a name; a record missing either
                                // key throws JSONException, which aborts the whole list.
                                for (i in 0..sectionList.length() - 1) {
                                    val sectionId = sectionList.getJSONObject(i).getString("id")
                                    val sectionName = sectionList.getJSONObject(i).getString("name")

                                    sectionArrayList.add(GeneralBin(sectionId, sectionName))
                                }
                                // This is the same flag the sub-division fetch sets, so it does
                                // not show which list was loaded.
                                PreferenceManager(applicationContext).setBoolean(
                                    "IS_LIST_OF_AREA",
                                    true
                                )
                                ListDialog(
                                    this@AddConsumerActivity,
                                    getString(R.string._section),
                                    sectionArrayList,
                                    tietSection
                                ).show()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        // Runs whatever the status or parse outcome, matching the sub-division
                        // handler.
                        loadingDialog.dismiss()
                    }
                },
                SectionListErrorListener(loadingDialog))

        val requestQueue = VolleyQueue.get(applicationContext)
        // Same 30-second timeout and single retry as the other requests.
        sectionListRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
        requestQueue.add(sectionListRequest)
    }

    private class SectionListRequest(
        val activity: AddConsumerActivity,
        val loadingDialog: LoadingDialog,
        method: Int,
        url: String,
        listener: Response.Listener<String>?,
        errorListener: Response.ErrorListener?
    ) : StringRequest(method, url, listener, errorListener) {
        /**
         * The section request sends sub_division_id, parsed from the sub-division text after "#".
         */
        override fun getParams(): MutableMap<String, String> {
            val map = HashMap<String, String>()
            map["token"] = PreferenceManager(activity.applicationContext).getString("TOKEN")
            // If the sub-division field is still empty, "".split("#") gives [""], and index 1 is
            // out of range.
            map["sub_division_id"] =
                activity.tietSubDivision.text.toString().split("#")[1].replace(" ", "")
            return map
        }
    }

    private class SectionListErrorListener(val loadingDialog: LoadingDialog) :
        Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            Log.e("Status Response - SECT", error.toString())
            loadingDialog.dismiss()
        }
    }

    /**
     * Called only after the three location validators pass, so the fields are non-empty, though
     * they still need a "#" for the parameter parsing.
     */
    private fun generateConsumerNumber() {

        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        val consumerNumberRequest: StringRequest =
            GenerateConsumerNumberRequest(
                this,
                loadingDialog,
                Request.Method.POST,
                RestAPI.GENERATE_CONSUMER_NUMBER,
                object : Response.Listener<String> {
                    override fun onResponse(response: String?) {
                        try {
                            val responseJson = JSONObject(response!!)
                            // Only a true status moves the user to the consumer panel; otherwise
                            // they stay on the location panel.
                            if (responseJson.getBoolean("status")) {

                                viewLocationDetails.visibility = View.GONE
                                viewConsumerDetails.visibility = View.VISIBLE

                                // The number is read from the records object, not an array.
                                // Upper-casing turns "ab12" into "AB12" before it is shown.
                                val consumerNumber =
                                    responseJson.getJSONObject("records").getString("consumer_number")
                                tietConsumerNumber.setText(consumerNumber.toUpperCase())
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        // Runs on every success-listener path, so the dialog closes even when the
                        // panels do not switch.
                        loadingDialog.dismiss()
                    }
                },
                GenerateConsumerNumberErrorListener(loadingDialog))

        val requestQueue = VolleyQueue.get(applicationContext)
        // One retry after 30 seconds can send the generate request to the server twice.
        consumerNumberRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
        requestQueue.add(consumerNumberRequest)
    }

    /**
     * The request sends the token, sub_division_id and section_id, each id parsed after "#"; the
     * division id is not sent.
     */
    private class GenerateConsumerNumberRequest(
        val activity: AddConsumerActivity,
        val loadingDialog: LoadingDialog,
        method: Int,
        url: String,
        listener: Response.Listener<String>?,
        errorListener: Response.ErrorListener?
    ) : StringRequest(method, url, listener, errorListener) {
        override fun getParams(): MutableMap<String, String> {
            val map = HashMap<String, String>()
            map["token"] = PreferenceManager(activity.applicationContext).getString("TOKEN")
            map["sub_division_id"] =
                activity.tietSubDivision.text.toString().split("#")[1].replace(" ", "")
            // A section text of "Main #7" gives section_id "7" after the split and space removal.
            map["section_id"] = activity.tietSection.text.toString().split("#")[1].replace(" ", "")
            return map
        }
    }

    /**
     * On failure, this logs and closes the dialog, leaving the user on the location panel with no
     * number filled.
     */
    private class GenerateConsumerNumberErrorListener(val loadingDialog: LoadingDialog) :
        Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            Log.e("Status Response - 802", error.toString())
            loadingDialog.dismiss()
        }
    }
}
