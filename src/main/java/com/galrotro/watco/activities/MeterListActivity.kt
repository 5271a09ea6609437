/*
 * Shows meter records fetched from the server as a searchable list, and opens PVRUploadActivity
 * for rows whose PVR is still pending. getMeterList posts the stored token and a search text
 * through the shared Volley queue, and each good answer installs a new MetersRVAdapter. The search
 * box and the scroll listener both call getMeterList and share searchQuery, so a fetch near the
 * end of the list repeats the current search. Tapping a pending PVR row calls one of the two
 * detail methods. Each copies the server's record into Intent extras under keys from Values,
 * starts the upload screen and closes this one. The loading flag lets only one scroll fetch fire
 * each time the list reaches its end.
 */
package com.galrotro.watco.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.galrotro.watco.utils.rest.VolleyQueue
import com.galrotro.watco.R
import com.galrotro.watco.dialogs.LoadingDialog
import com.galrotro.watco.utils.bin.MeterListBin
import com.galrotro.watco.utils.finals.Values
import com.galrotro.watco.utils.storage.local.PreferenceManager
import com.galrotro.watco.utils.rest.RestAPI
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

class MeterListActivity : AppCompatActivity() {
    private lateinit var rvMeterList: RecyclerView
    private lateinit var etMeterSearch: EditText
    private lateinit var pbSearching: ProgressBar
    private lateinit var pbLoading: ProgressBar
    /**
     * Gate for scroll fetches. It starts true, so nothing is fetched until a downward scroll
     * brings the last row on screen. The scroll listener then clears it, fires one fetch and sets
     * it true again in the same call.
     */
    private var loading = true
    /**
     * Rows of slack in the near-end test. With 50 items and 8 rows on screen, 50 - 8 <= first + 10
     * holds once the first visible position is 32 or more, but the test only runs after loading
     * has been cleared.
     */
    private var visibleThreshold = 10
    /**
     * Starts at 1 and goes up by one with each fetch the scroll listener fires.
     */
    private var currentPage = 1
    /**
     * The search the list shows: "" for all meters, else the last text of three or more
     * characters. A fetch near the end of the list repeats it.
     */
    private var searchQuery = ""

    /**
     * Binds a fixed list of MeterListBin records. Each answer from getMeterList builds a new
     * adapter rather than changing this one's list.
     */
    inner class MetersRVAdapter(private val dataSet: ArrayList<MeterListBin>) :
        RecyclerView.Adapter<MetersRVAdapter.ViewHolder>() {
        /**
         * Holds the five label views of one list_item_meter_list row, looked up once when the row
         * is created instead of on every bind.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvMeterNumber: TextView = itemView.findViewById(R.id.tvMeterNumber)
            var tvMeterMake: TextView = itemView.findViewById(R.id.tvMeterMake)
            var tvAllottedDate: TextView = itemView.findViewById(R.id.tvAllottedDate)
            var tvMeterStatus: TextView = itemView.findViewById(R.id.tvMeterStatus)
            var tvPVRStatus: TextView = itemView.findViewById(R.id.tvPVRStatus)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // attachToRoot is false because RecyclerView attaches the row to the parent itself;
            // the parent is passed only so the row's layout params are read from it.
            val view = LayoutInflater.from(applicationContext)
                .inflate(R.layout.list_item_meter_list, parent, false)

            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Each label is a localized prefix string, a space and the record's value as the
            // server sent it; a JSON null would show up as whatever text the parser gave for it.
            holder.tvMeterNumber.text = getString(R.string.meter_no) + " "  + dataSet[position].meterNumber
            holder.tvMeterMake.text = getString(R.string._meter_make) + " "  + dataSet[position].meterMake
            holder.tvAllottedDate.text = getString(R.string.allotted_at) + " "  + dataSet[position].allottedDate
            holder.tvMeterStatus.text = getString(R.string.status) + " "  + dataSet[position].meterStatus
            // Only the exact text "Available" turns the status green. Other statuses keep the
            // layout's default color, which is safe here only because each row has its own view
            // type.
            if (dataSet[position].meterStatus == "Available") {
                holder.tvMeterStatus.setTextColor(getColor(R.color.quantum_googgreen900))
            }

            holder.tvPVRStatus.text = getString(R.string.pvr_status) + " " + dataSet[position].pvrStatus

            // Only a pending PVR gets a tap action, and installation_type picks the call:
            // "Installation" opens new-installation details and "Replacement" opens replacement
            // details. Any other pair, including a pending PVR with some other type, falls to the
            // else branch and is shown green with no listener.
            if (dataSet[position].pvrStatus == "PVR not uploaded" && dataSet[position].installationType == "Installation") {
                holder.tvPVRStatus.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // position is captured from this bind call. Since getItemViewType gives
                        // every position its own type, this holder is only ever rebound to the
                        // same row, so the index still points at the tapped record. The !! throws
                        // if that record's meterNumber is null.
                        val meterNumber = dataSet[position].meterNumber
                        getNewInstallationDetailsByMeterNo(meterNumber!!)
                    }
                })
            } else if (dataSet[position].pvrStatus == "PVR not uploaded" && dataSet[position].installationType == "Replacement") {
                holder.tvPVRStatus.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val meterNumber = dataSet[position].meterNumber
                        // Same capture of position as above, but leading to the replacement
                        // details request.
                        getReplacementDetailsByMeterNo(meterNumber!!)
                    }
                })
            } else {
                // Rows with nothing left to upload get a green PVR label and no click action.
                holder.tvPVRStatus.setTextColor(getColor(R.color.quantum_googgreen900))
            }
        }

        override fun getItemCount(): Int {
            return dataSet.size
        }

        /**
         * Returning the position makes every row its own view type. RecyclerView's pool then never
         * hands a holder bound for one row to a different row. As a result, the text colors and
         * click listeners set in onBindViewHolder can't leak across rows. The cost is that no
         * holder is shared between rows, so each position inflates its own view.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meter_list)

        // The content view must be set before init, because init looks up every view in it.
        init()
    }

    private fun init() {
        val toolbar = findViewById<Toolbar>(R.id.topAppBar)
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow)
        // The toolbar's back arrow simply closes this screen.
        toolbar.setNavigationOnClickListener {
            finish()
        }

        rvMeterList = findViewById(R.id.rvMeterList)
        etMeterSearch = findViewById(R.id.etMeterSearch)
        pbSearching = findViewById(R.id.pbSearching)
        pbLoading = findViewById(R.id.pbLoading)

        // The default vertical LinearLayoutManager is used. The divider below takes its
        // orientation from this manager, so it draws horizontal lines between rows.
        rvMeterList.layoutManager = LinearLayoutManager(applicationContext)
        val context = rvMeterList.context
        val layoutManager = rvMeterList.layoutManager
        val orientation = (layoutManager as LinearLayoutManager).orientation
        val decoration = DividerItemDecoration(context, orientation)
        rvMeterList.addItemDecoration(decoration)
        // Loads more as the user nears the end of the list; the two-step test relies on the
        // loading flag and visibleThreshold.
        rvMeterList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls (positive dy) can trigger a fetch; scrolling up never
                // does.
                if (dy > 0) {
                    // childCount counts the row views attached right now, which is the rows laid
                    // out on screen. It is not the adapter's size, which is read next.
                    val visibleItemCount = rvMeterList.childCount
                    val totalItemCount = (rvMeterList.layoutManager as LinearLayoutManager).itemCount
                    val pastVisibleItems =
                        (rvMeterList.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                    // While loading is set, nothing is fetched until the last row is on screen.
                    // For example, with 50 items, 8 attached rows and first visible position 42, 8
                    // + 42 >= 50 clears the flag.
                    if (loading) {
                        if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                            loading = false
                        }
                    }
                    // Once cleared, the near-end test passes in that same call (50 - 8 = 42 <= 42
                    // + 10). So one fetch fires, and loading goes back to true, blocking further
                    // fetches until the list's end is reached again.
                    if (!loading && (totalItemCount - visibleItemCount)
                        <= (pastVisibleItems + visibleThreshold)
                    ) {
                        // End of the list is near, load more items
                        getMoreItems()
                        // Runs after getMoreItems returns and replaces the false that getMoreItems
                        // wrote, so the flag is true when this block ends.
                        loading = true
                        currentPage++
                    }
                }
            }
        })

        //Search Method
        etMeterSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            // Called on every edit of the search box, before the Editable is final; the text
            // passed in is the whole current content.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Texts of one or two characters start no request and leave the list and
                // searchQuery unchanged. Deleting down below three characters therefore keeps the
                // last search's list instead of the full one.
                if(charSequence.length > 2) {
                    // The answers still due for earlier text are dropped, so they can't replace
                    // this search's list.
                    VolleyQueue.get(applicationContext).cancelAll(this@MeterListActivity)
                    searchQuery = charSequence.toString()
                    // A fresh search runs with more false, so its answer is shown without
                    // restoring the earlier scroll state.
                    getMeterList(searchQuery)
                }
            }
            override fun afterTextChanged(editable: Editable) {}
        })

        //Get Data
        getMeterList("")
    }

    /**
     * Fetches again with the current searchQuery and more set, so the answer keeps the scroll
     * position. The false written to loading here is overwritten with true by the scroll listener
     * right after this returns.
     */
    private fun getMoreItems() {
        loading = false
        getMeterList(searchQuery, true)
    }

    /**
     * Posts the stored token and the query as meter_number. On a true status, the whole adapter is
     * replaced with the returned records; a fetch near the end (more) keeps the scroll position.
     */
    private fun getMeterList(query: String, more: Boolean = false) {
        // The bar shows at the start of every fetch and is hidden only after a true status. A
        // false status, a JSONException or a network error leaves it visible.
        pbSearching.visibility = View.VISIBLE

        val request: StringRequest = object : StringRequest(
            Request.Method.POST, RestAPI.GET_METER_LIST,
            Response.Listener { response: String? ->
                try {
                    // creating a new json object and
                    // initializing it with our json data.
                    val responseObject = JSONObject(response!!)

                    // retrieving data from our json object and
                    // adding it to our model class.
                    val status = responseObject.getBoolean("status")
                    // On a false status nothing changes: the old adapter and its list stay on
                    // screen.
                    if (status) {
                        val preferenceManager = PreferenceManager(applicationContext)
                        // Records under IS_GET_METER_LIST that a list was received. Only true is
                        // ever written here, never false.
                        preferenceManager.setBoolean("IS_GET_METER_LIST", true)

                        // getting our data array from json array.
                        val dataArray = responseObject.getJSONArray("records")

                        // checking length of array.
                        val len = dataArray.length()

                        // creating a new array list.
                        val dataList = ArrayList<MeterListBin>()

                        // adding data to list from json array.
                        for (i in 0 until len) {
                            // Each getString throws JSONException if its key is missing. The catch
                            // below then drops the whole answer, so one incomplete record keeps
                            // every record of that answer off the screen.
                            val id = dataArray.getJSONObject(i).getString("id")
                            val meterNumber = dataArray.getJSONObject(i).getString("meter_number")
                            // The server's status key fills meterStatus, which the adapter
                            // compares with "Available" to pick the status color.
                            val meterStatus = dataArray.getJSONObject(i).getString("status")
                            val allottedDate =
                                dataArray.getJSONObject(i).getString("allotted_date")
                            val meterMake = dataArray.getJSONObject(i).getString("meter_make")
                            // pvr_status and installation_type are kept as strings.
                            // onBindViewHolder matches them exactly against "PVR not uploaded",
                            // "Installation" and "Replacement".
                            val meterPVRStatus =
                                dataArray.getJSONObject(i).getString("pvr_status")
                            val meterInstallationType =
                                dataArray.getJSONObject(i).getString("installation_type")

                            // The last constructor argument is given an empty string here for
                            // every record.
                            val dataObject = MeterListBin(
                                id,
                                meterNumber,
                                meterStatus,
                                allottedDate,
                                meterMake,
                                meterPVRStatus,
                                meterInstallationType,
                                ""
                            )
                            dataList.add(dataObject)
                        }

                        // after extracting data from json object
                        // we are setting data to our
                        // array list to adapter class.

                        val scrolled = rvMeterList.layoutManager!!.onSaveInstanceState()
                        // A new adapter replaces the old one, so the list shows exactly this
                        // answer's records, never added to earlier ones.
                        rvMeterList.adapter = MetersRVAdapter(dataList)
                        // For a near-end fetch, the layout state saved just before the swap is
                        // restored, so the user keeps the scroll position they had. A search (more
                        // false) skips this step.
                        if (more) rvMeterList.layoutManager!!.onRestoreInstanceState(scrolled)

                        pbSearching.visibility = View.INVISIBLE
                    }
                } catch (e: JSONException) {
                    // handling json exception.
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                // error handling
                Log.e("Response - 706", error.toString())
            }) {
            // Volley calls this when it builds the request body, so the token is read from
            // preferences at send time, not when getMeterList is called.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()

                val preferenceManager = PreferenceManager(applicationContext)
                val token = preferenceManager.getString("TOKEN")
                params["token"] = token
                // The search text goes out as meter_number. The empty query from init asks for the
                // full list under that same key.
                params["meter_number"] = query

                // at last we are
                // returning our params.
                return params
            }
        }

        // Every call adds to the app's one shared queue.
        val queue = VolleyQueue.get(applicationContext)

        // Each attempt times out after 30000 ms; the number of retries and the backoff multiplier
        // keep Volley's defaults.
        request.retryPolicy = DefaultRetryPolicy(
            30000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        // below line is to add
        // the request to the queue.
        request.setTag(this)
        // The setTag(this) call just before tags the request with this activity. That tag is what
        // lets the search box drop it with cancelAll. The two detail requests below carry no tag,
        // so cancelAll leaves them alone.
        queue.add(request)
    }

    //Fill Installation Details
    fun getNewInstallationDetailsByMeterNo(query: String) {
        // Blocks the screen with a loading dialog until an answer or an error arrives. On a true
        // status, the record becomes extras for PVRUploadActivity under
        // Values.DATA_NEW_INSTALLATION keys 0 to 31, that activity starts, and this one finishes.
        val customDialog = LoadingDialog(this@MeterListActivity)
        customDialog.show()

        val request: StringRequest = object : StringRequest(
            Request.Method.POST, RestAPI.NEW_INSTALLATION_DETAILS,
            Response.Listener { response: String? ->
                try {
                    // creating a new json object and
                    // initializing it with our json data.
                    val responseObject = JSONObject(response!!)

                    // retrieving data from our json object.
                    val status = responseObject.getBoolean("status")
                    // On a false status the dialog is dismissed and the user stays on the list,
                    // with no message shown.
                    if (status) {
                        // getting our data object from json object.
                        val dataObject = responseObject.getJSONObject("records")

                        //Start PVR Upload Activity
                        val i = Intent(applicationContext, PVRUploadActivity::class.java)
                        // Index 0 does not come from the server. It is the current date, formatted
                        // as day, short month name and four-digit year in the device's default
                        // locale.
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[0],
                            SimpleDateFormat("dd-MMM-yyyy").format(Date()).toString()
                        )
                        // Indices 1 to 16 copy server strings unchanged. A missing key throws
                        // JSONException, which skips starting PVRUploadActivity and only dismisses
                        // the dialog.
                        i.putExtra(Values.DATA_NEW_INSTALLATION[1], dataObject.getString("divName"))
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[2],
                            dataObject.getString("subDivName")
                        )
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[3],
                            dataObject.getString("sectionName")
                        )
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[4],
                            dataObject.getString("consumer_number")
                        )
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[5],
                            dataObject.getString("plot_owner_name")
                        )
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[6],
                            dataObject.getString("relation_name")
                        )
                        i.putExtra(Values.DATA_NEW_INSTALLATION[7], dataObject.getString("address"))
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[8],
                            dataObject.getString("plot_location")
                        )
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[9],
                            dataObject.getString("building_number")
                        )
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[10],
                            dataObject.getString("ward_number")
                        )
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[11],
                            dataObject.getString("building_category")
                        )
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[12],
                            dataObject.getString("mobile_number")
                        )
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[13],
                            dataObject.getString("aadhaar_number")
                        )
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[14],
                            dataObject.getString("available_consumer_number")
                        )
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[15],
                            dataObject.getString("is_permanent")
                        )
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[16],
                            dataObject.getString("present_conn_type")
                        )
                        // Flag fields become the localized yes or no text. Only the exact string
                        // "1" counts as yes; anything else, such as "0" or "true", gives no.
                        if (dataObject.getString("is_tank_exist") == "1") {
                            i.putExtra(Values.DATA_NEW_INSTALLATION[17], getString(R.string._yes))
                        } else {
                            i.putExtra(Values.DATA_NEW_INSTALLATION[17], getString(R.string._no))
                        }
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[18],
                            dataObject.getString("installation_date")
                        )
                        i.putExtra(Values.DATA_NEW_INSTALLATION[19], dataObject.getString("pvr_no"))
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[20],
                            dataObject.getString("meterMakeName")
                        )
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[21],
                            dataObject.getString("meter_size")
                        )
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[22],
                            dataObject.getString("new_meter_number")
                        )
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[23],
                            dataObject.getString("new_meter_reading")
                        )
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[24],
                            dataObject.getString("upvc_pipe_length")
                        )
                        // The same "1" rule as for is_tank_exist applies to the union, valve, FTA
                        // and NRV flags at indices 25 to 28.
                        if (dataObject.getString("is_union_replaced") == "1") {
                            i.putExtra(Values.DATA_NEW_INSTALLATION[25], getString(R.string._yes))
                        } else {
                            i.putExtra(Values.DATA_NEW_INSTALLATION[25], getString(R.string._no))
                        }
                        if (dataObject.getString("is_valve_replaced") == "1") {
                            i.putExtra(Values.DATA_NEW_INSTALLATION[26], getString(R.string._yes))
                        } else {
                            i.putExtra(Values.DATA_NEW_INSTALLATION[26], getString(R.string._no))
                        }
                        if (dataObject.getString("is_fta_replaced") == "1") {
                            i.putExtra(Values.DATA_NEW_INSTALLATION[27], getString(R.string._yes))
                        } else {
                            i.putExtra(Values.DATA_NEW_INSTALLATION[27], getString(R.string._no))
                        }
                        if (dataObject.getString("is_nrv_used") == "1") {
                            i.putExtra(Values.DATA_NEW_INSTALLATION[28], getString(R.string._yes))
                        } else {
                            i.putExtra(Values.DATA_NEW_INSTALLATION[28], getString(R.string._no))
                        }
                        i.putExtra(Values.DATA_NEW_INSTALLATION[29], dataObject.getString("remarks"))
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[30],
                            dataObject.getString("latitude")
                        )
                        i.putExtra(
                            Values.DATA_NEW_INSTALLATION[31],
                            dataObject.getString("longitude")
                        )
                        // Names this extra set NEW_INSTALLATION, matching the
                        // DATA_NEW_INSTALLATION keys used above; the replacement path writes
                        // METER_REPLACEMENT_INSTALLATION instead.
                        i.putExtra("DATA_SET_TYPE", "NEW_INSTALLATION")
                        startActivity(i)
                        // This list closes as the upload screen starts, so going back from that
                        // screen does not return here.
                        finish()
                    }
                } catch (e: JSONException) {
                    // handling json exception.
                    e.printStackTrace()
                }
                // Runs after a true status, a false status or a caught JSONException, so the
                // dialog closes in each of those cases.
                customDialog.dismiss()
            },
            Response.ErrorListener { error: VolleyError ->
                // error handling
                Log.e("Status Response - 601", error.toString())
                customDialog.dismiss()
            }) {
            // Posts the same fields as the list request: the stored token, plus the tapped row's
            // meter number as meter_number.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()

                val preferenceManager = PreferenceManager(applicationContext)
                val token = preferenceManager.getString("TOKEN")
                params["token"] = token
                params["meter_number"] = query

                // at last we are
                // returning our params.
                return params
            }
        }

        // No tag is set on this request, so a search typed while it is pending does not cancel it.
        val queue = VolleyQueue.get(applicationContext)

        // Uses the same 30000 ms timeout and default retries as the list request.
        request.retryPolicy = DefaultRetryPolicy(
            30000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        // below line is to add
        // the request to the queue.
        queue.add(request)
    }

    //Fill Replacement Details
    fun getReplacementDetailsByMeterNo(query: String) {
        // Follows the same flow as getNewInstallationDetailsByMeterNo, but posts to
        // REPLACEMENT_DETAILS. On a true status it fills
        // Values.DATA_METER_REPLACEMENT_INSTALLATION keys 0 to 33, starts PVRUploadActivity and
        // finishes this screen.
        val customDialog = LoadingDialog(this@MeterListActivity)
        customDialog.show()

        val request: StringRequest = object : StringRequest(
            Request.Method.POST, RestAPI.REPLACEMENT_DETAILS,
            Response.Listener { response: String? ->
                try {
                    // creating a new json object and
                    // initializing it with our json data.
                    val responseObject = JSONObject(response!!)

                    // retrieving data from our json object.
                    val status = responseObject.getBoolean("status")
                    // On a false status the dialog is dismissed and the list stays, just as on the
                    // new-installation path.
                    if (status) {
                        // getting our data object from json object.
                        val dataObject = responseObject.getJSONObject("records")

                        //Start PVR Upload Activity
                        val i = Intent(applicationContext, PVRUploadActivity::class.java)
                        // Uses Values.DATA_METER_REPLACEMENT_INSTALLATION, whose index order
                        // differs from the new-installation keys from index 18 on: indices 18
                        // and 19 carry the old meter number and removal reason, and index 22 the
                        // old reading. The array is indexed up to 33. Index 0 is filled with
                        // today's date in the same dd-MMM-yyyy form.
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[0],
                            SimpleDateFormat("dd-MMM-yyyy").format(Date()).toString()
                        )
                        // Indices 1 to 16 take the same server keys as the new-installation
                        // extras. Any missing key throws JSONException and cancels the screen
                        // change.
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[1],
                            dataObject.getString("divName")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[2],
                            dataObject.getString("subDivName")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[3],
                            dataObject.getString("sectionName")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[4],
                            dataObject.getString("consumer_number")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[5],
                            dataObject.getString("plot_owner_name")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[6],
                            dataObject.getString("relation_name")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[7],
                            dataObject.getString("address")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[8],
                            dataObject.getString("plot_location")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[9],
                            dataObject.getString("building_number")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[10],
                            dataObject.getString("ward_number")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[11],
                            dataObject.getString("building_category")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[12],
                            dataObject.getString("mobile_number")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[13],
                            dataObject.getString("aadhaar_number")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[14],
                            dataObject.getString("available_consumer_number")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[15],
                            dataObject.getString("is_permanent")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[16],
                            dataObject.getString("present_conn_type")
                        )
                        // Only the exact string "1" gives the localized yes; any other value gives
                        // no.
                        if (dataObject.getString("is_tank_exist") == "1") {
                            i.putExtra(
                                Values.DATA_METER_REPLACEMENT_INSTALLATION[17],
                                getString(R.string._yes)
                            )
                        } else {
                            i.putExtra(
                                Values.DATA_METER_REPLACEMENT_INSTALLATION[17],
                                getString(R.string._no)
                            )
                        }
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[18],
                            dataObject.getString("old_meter_number")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[19],
                            dataObject.getString("removal_reason")
                        )
                        // installation_date and pvr_no sit at indices 20 and 21 here, two places
                        // later than on the new-installation path.
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[20],
                            dataObject.getString("installation_date")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[21],
                            dataObject.getString("pvr_no")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[22],
                            dataObject.getString("old_meter_reading")
                        )
                        // The new meter's number, make and size follow the old meter's reading, at
                        // indices 23 to 25.
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[23],
                            dataObject.getString("new_meter_number")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[24],
                            dataObject.getString("meterMakeName")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[25],
                            dataObject.getString("meter_size")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[26],
                            dataObject.getString("upvc_pipe_length")
                        )
                        // The union, valve, FTA and NRV flags use the same "1" rule, at indices 27
                        // to 30 instead of 25 to 28.
                        if (dataObject.getString("is_union_replaced") == "1") {
                            i.putExtra(
                                Values.DATA_METER_REPLACEMENT_INSTALLATION[27],
                                getString(R.string._yes)
                            )
                        } else {
                            i.putExtra(
                                Values.DATA_METER_REPLACEMENT_INSTALLATION[27],
                                getString(R.string._no)
                            )
                        }
                        if (dataObject.getString("is_valve_replaced") == "1") {
                            i.putExtra(
                                Values.DATA_METER_REPLACEMENT_INSTALLATION[28],
                                getString(R.string._yes)
                            )
                        } else {
                            i.putExtra(
                                Values.DATA_METER_REPLACEMENT_INSTALLATION[28],
                                getString(R.string._no)
                            )
                        }
                        if (dataObject.getString("is_fta_replaced") == "1") {
                            i.putExtra(
                                Values.DATA_METER_REPLACEMENT_INSTALLATION[29],
                                getString(R.string._yes)
                            )
                        } else {
                            i.putExtra(
                                Values.DATA_METER_REPLACEMENT_INSTALLATION[29],
                                getString(R.string._no)
                            )
                        }
                        if (dataObject.getString("is_nrv_used") == "1") {
                            i.putExtra(
                                Values.DATA_METER_REPLACEMENT_INSTALLATION[30],
                                getString(R.string._yes)
                            )
                        } else {
                            i.putExtra(
                                Values.DATA_METER_REPLACEMENT_INSTALLATION[30],
                                getString(R.string._no)
                            )
                        }
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[31],
                            dataObject.getString("remarks")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[32],
                            dataObject.getString("latitude")
                        )
                        i.putExtra(
                            Values.DATA_METER_REPLACEMENT_INSTALLATION[33],
                            dataObject.getString("longitude")
                        )
                        // Names this extra set METER_REPLACEMENT_INSTALLATION, matching the
                        // DATA_METER_REPLACEMENT_INSTALLATION keys used above.
                        i.putExtra("DATA_SET_TYPE", "METER_REPLACEMENT_INSTALLATION")
                        startActivity(i)
                        // Closing the list here means the back button on the upload screen does
                        // not return to it.
                        finish()
                    }
                } catch (e: JSONException) {
                    // handling json exception.
                    e.printStackTrace()
                }
                // Runs after a true status, a false status or a caught JSONException, so the
                // dialog is closed in each case.
                customDialog.dismiss()
            },
            Response.ErrorListener { error: VolleyError ->
                // error handling
                Log.e("Status Response - 601", error.toString())
                customDialog.dismiss()
            }) {
            // Sends the token and the tapped meter number, read when Volley builds the body.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()

                val preferenceManager = PreferenceManager(applicationContext)
                val token = preferenceManager.getString("TOKEN")
                params["token"] = token
                params["meter_number"] = query

                // at last we are
                // returning our params.
                return params
            }
        }

        // Like the new-installation request, this one is untagged, so search-driven cancelAll
        // calls never drop it.
        val queue = VolleyQueue.get(applicationContext)

        request.retryPolicy = DefaultRetryPolicy(
            30000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        // below line is to add
        // the request to the queue.
        queue.add(request)
    }
}
