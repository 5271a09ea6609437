/*
 * Lets the user pick one record by typing into a search box: each edit of three or more characters
 * posts a search to the server, and the records that come back fill a list. The SEARCH_COMMAND int
 * extra picks which of five search methods runs. Each method sends a POST tagged with the activity
 * to the shared Volley queue and turns the JSON records into GeneralBin rows. Before each request,
 * onTextChanged shows the progress bar; the response callbacks, showNoResults and searchFailed
 * swap the list adapter and hide it again. Tapping a row returns its id as SEARCH_RESULT with
 * RESULT_OK and closes the screen, while the toolbar back arrow closes it without setting a
 * result.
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
import android.widget.Toast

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
import com.galrotro.watco.utils.bin.GeneralBin
import com.galrotro.watco.utils.finals.Values
import com.galrotro.watco.utils.storage.local.PreferenceManager
import com.galrotro.watco.utils.rest.RestAPI

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class SearchActivity: AppCompatActivity() {

    /**
     * Both lateinit fields are assigned in init, which onCreate calls. The network callbacks that
     * read them can only start from the text watcher that init registers after assigning them, so
     * the callbacks never see them unset.
     */
    private lateinit var rvSearchResults: RecyclerView
    private lateinit var pbSearching: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must come before init, because init finds every view with findViewById
        // and would get nothing back from an unset layout.
        setContentView(R.layout.activity_search)

        init()
    }

    private fun init() {
        val tbSearch: Toolbar = findViewById(R.id.topAppBar)
        val etSearch: EditText = findViewById(R.id.etSearch)

        // Finishing from the back arrow sets no result, so the caller receives the activity
        // default, RESULT_CANCELED.
        tbSearch.setNavigationIcon(R.drawable.ic_back_arrow)
        tbSearch.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        rvSearchResults = findViewById(R.id.rvSearchResults)
        pbSearching = findViewById(R.id.pbSearching)

        rvSearchResults.layoutManager = LinearLayoutManager(applicationContext)

        // The divider takes its orientation from the layout manager, which is vertical by default
        // here, so rows are separated by horizontal lines.
        val dividerItemDecoration = DividerItemDecoration(
            rvSearchResults.context,
            (rvSearchResults.layoutManager as LinearLayoutManager).orientation
        )
        rvSearchResults.addItemDecoration(dividerItemDecoration)

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // This fires on every edit once the text is three characters or longer, so each
            // keystroke sends its own request. The answers still due for earlier text are dropped,
            // so only the latest text's answer sets the list.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Search only once more than two characters have been typed
                if(s.length > 2){
                    // The bar is shown before any request is queued. It is hidden again only by a
                    // parsed response, showNoResults or searchFailed. An extra that matches no
                    // branch below queues nothing.
                    pbSearching.visibility = View.VISIBLE
                    // A bare this here would mean the TextWatcher, so the activity is named
                    // explicitly. Every search request is tagged with the activity before it is
                    // queued, so this call matches all of them.
                    VolleyQueue.get(applicationContext).cancelAll(this@SearchActivity)
                    // The extra is read again on every edit, and 0 is used when it is missing.
                    // Text shorter than three characters, such as after deleting back to "ab",
                    // neither sends nor cancels anything, so the last list stays on screen.
                    when(intent.getIntExtra("SEARCH_COMMAND", 0)) {
                        Values.SEARCH_CONSUMER_BY_ID -> {
                            getConsumerListByConId(s.toString())
                        }

                        Values.SEARCH_CONSUMER_BY_NAME -> {
                            getConsumerListByConName(s.toString())
                        }

                        Values.SEARCH_METER -> {
                            getMeterListByMeterNo(s.toString())
                        }

                        Values.SEARCH_EXISTING_METER -> {
                            getExistingMeterListByMeterNo(s.toString())
                        }

                        Values.SEARCH_CONSUMER_BY_MOB -> {
                            getConsumerListByConMobNumber(s.toString())
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {

            }

        })
    }

    private fun getConsumerListByConId(conId: String) {
        //Consumer search by consumer number

        val getConListRequest = object : StringRequest(
            Request.Method.POST,
            RestAPI.GET_CONSUMER_LIST,
            object : Response.Listener<String> {
                override fun onResponse(response: String?) {
                    try {
                        // Volley delivers this on the main thread, so the adapter and progress bar
                        // can be changed here directly. A missing status or records field, or a
                        // body that is not JSON, throws JSONException. That exception is only
                        // printed, so the list and the visible progress bar stay as they were.
                        val userData = JSONObject(response!!)

                        // Results are shown when status is true. A false status clears the list
                        // and hides the progress bar.
                        if (userData.getBoolean("status")) {
                            // The flag is written before the records are read, so it stays true
                            // even if parsing below then fails.
                            PreferenceManager(applicationContext).setBoolean("IS_GET_CONSUMER_LIST", true);

                            val records = userData.getJSONArray("records")

                            val resultSet = ArrayList<GeneralBin>()
                            // The range ends at length()-1, so an empty array gives 0..-1, which
                            // runs no pass and leaves an empty list. Two records give passes for i
                            // = 0 and 1.
                            for(i in 0..records.length()-1) {
                                val id = records.getJSONObject(i).getString("id")
                                val conNumber = records.getJSONObject(i).getString("consumer_number")

                                // Each row is built from the record's id, which a tap returns to
                                // the caller, and from the consumer number, which the list
                                // displays.
                                resultSet.add(GeneralBin(id, conNumber))
                            }

                            // A new adapter is made for every response instead of changing the old
                            // list's contents, so click listeners bound by an earlier adapter
                            // never index into the new data.
                            rvSearchResults.adapter = SearchRVAdapter(resultSet)
                            pbSearching.visibility = View.INVISIBLE
                        } else {
                            showNoResults()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    Log.e("Status Response - 108", error.toString())
                    // Reached once Volley has given up on the request, whether from timeouts or a
                    // server error. The list is emptied and a toast is shown.
                    searchFailed()
                }
            }) {
            // Volley calls getParams when it encodes the POST body, so the token and DIVISION_ID
            // are read from preferences at send time, not when the request object is built. This
            // is the only search that also sends DIVISION_ID.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("token", PreferenceManager(applicationContext).getString("TOKEN"))
                params.put("consumer_number", conId)
                params.put("division_id", PreferenceManager(applicationContext).getString("DIVISION_ID"))
                return params
            }
        }

        // Every search call adds to the app's one shared queue.
        val requestQueue = VolleyQueue.get(applicationContext)

        // Each attempt waits 30000 ms. With Volley's default of one retry and a backoff multiplier
        // of 1, a timeout retries once with 30000 + 30000 × 1 = 60000 ms before the error listener
        // runs.
        getConListRequest.setRetryPolicy( DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))

        // The tag must match what onTextChanged passes to cancelAll; otherwise a request for
        // earlier text could still arrive and replace the list.
        getConListRequest.setTag(this@SearchActivity)
        requestQueue.add(getConListRequest)
    }

    private fun getConsumerListByConName(conName: String) {
        //Consumer search by consumer name

        val getConListRequest = object : StringRequest(
            Request.Method.POST,
            RestAPI.GET_CONSUMER_LIST,
            object : Response.Listener<String> {
                override fun onResponse(response: String?) {
                    try {
                        val userData = JSONObject(response!!)

                        if (userData.getBoolean("status")) {
                            PreferenceManager(applicationContext).setBoolean("IS_GET_CONSUMER_LIST", true);

                            val records = userData.getJSONArray("records")

                            val resultSet = ArrayList<GeneralBin>()
                            for(i in 0..records.length()-1) {
                                val id = records.getJSONObject(i).getString("id")
                                // For this search the list shows the plot owner name, while a tap
                                // still returns the record id.
                                val plotOwnerName = records.getJSONObject(i).getString("plot_owner_name")

                                resultSet.add(GeneralBin(id, plotOwnerName))
                            }

                            rvSearchResults.adapter = SearchRVAdapter(resultSet)
                            pbSearching.visibility = View.INVISIBLE
                        } else {
                            showNoResults()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    Log.e("Status Response - 107", error.toString())
                    searchFailed()
                }
            }) {
            // Unlike the consumer number search, this body carries only the token and the typed
            // name, with no DIVISION_ID.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("token", PreferenceManager(applicationContext).getString("TOKEN"))
                params.put("plot_owner_name", conName)
                return params
            }
        }

        val requestQueue = VolleyQueue.get(applicationContext)

        getConListRequest.setRetryPolicy( DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))

        getConListRequest.setTag(this@SearchActivity)
        requestQueue.add(getConListRequest)
    }

    private fun getConsumerListByConMobNumber(conMobNumber: String) {
        //Consumer search by consumer mobile number

        val getConListRequest = object : StringRequest(
            Request.Method.POST,
            RestAPI.GET_CONSUMER_LIST,
            object : Response.Listener<String> {
                override fun onResponse(response: String?) {
                    try {
                        val userData = JSONObject(response!!)

                        if (userData.getBoolean("status")) {
                            PreferenceManager(applicationContext).setBoolean("IS_GET_CONSUMER_LIST", true);

                            val records = userData.getJSONArray("records")

                            val resultSet = ArrayList<GeneralBin>()
                            for(i in 0..records.length()-1) {
                                val id = records.getJSONObject(i).getString("id")
                                val mobileNumber = records.getJSONObject(i).getString("mobile_number")

                                resultSet.add(GeneralBin(id, mobileNumber))
                            }

                            rvSearchResults.adapter = SearchRVAdapter(resultSet)
                            pbSearching.visibility = View.INVISIBLE
                        } else {
                            showNoResults()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    Log.e("Status Response - 107", error.toString())
                    searchFailed()
                }
            }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("token", PreferenceManager(applicationContext).getString("TOKEN"))
                // Like the name search, this body sends no DIVISION_ID, only the token and the
                // typed number.
                params.put("mobile_number", conMobNumber)
                return params
            }
        }

        val requestQueue = VolleyQueue.get(applicationContext)

        getConListRequest.setRetryPolicy( DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))

        getConListRequest.setTag(this@SearchActivity)
        requestQueue.add(getConListRequest)
    }

    private fun getMeterListByMeterNo(meterNo: String) {
        //Meter search by meter number

        val meterSearchRequest = object : StringRequest(
            Request.Method.POST,
            RestAPI.GET_METER_SEARCH,
            object : Response.Listener<String> {
                override fun onResponse(response: String?) {
                    try {
                        val userData = JSONObject(response!!)

                        if (userData.getBoolean("status")) {
                            // Meter searches write IS_GET_METER_SEARCH instead of the consumer
                            // list flag, and also write it before parsing the records.
                            PreferenceManager(applicationContext).setBoolean("IS_GET_METER_SEARCH", true);

                            val records = userData.getJSONArray("records")

                            val resultSet = ArrayList<GeneralBin>()
                            for(i in 0..records.length()-1) {
                                val id = records.getJSONObject(i).getString("id")
                                val meterNumber = records.getJSONObject(i).getString("meter_number")

                                resultSet.add(GeneralBin(id, meterNumber))
                            }

                            rvSearchResults.adapter = SearchRVAdapter(resultSet)
                            pbSearching.visibility = View.INVISIBLE
                        } else {
                            showNoResults()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }


                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    Log.e("Status Response - 109", error.toString())
                    searchFailed()
                }
            }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("token", PreferenceManager(applicationContext).getString("TOKEN"))
                // The typed text goes out as meter_number exactly as entered, with no trimming.
                params.put("meter_number", meterNo)
                return params
            }
        }

        val requestQueue = VolleyQueue.get(applicationContext)

        meterSearchRequest.setRetryPolicy( DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))

        meterSearchRequest.setTag(this@SearchActivity)
        requestQueue.add(meterSearchRequest)
    }

    /**
     * Uses the same endpoint, parameters and parsing as getMeterListByMeterNo. The only difference
     * is the SEARCH_COMMAND value that routes here.
     */
    private fun getExistingMeterListByMeterNo(meterNo: String) {
        //Meter search by meter number

        val meterSearchRequest = object : StringRequest(
            Request.Method.POST,
            RestAPI.GET_METER_SEARCH,
            object : Response.Listener<String> {
                override fun onResponse(response: String?) {
                    try {
                        val userData = JSONObject(response!!)

                        if (userData.getBoolean("status")) {
                            PreferenceManager(applicationContext).setBoolean("IS_GET_METER_SEARCH", true);

                            val records = userData.getJSONArray("records")

                            val resultSet = ArrayList<GeneralBin>()
                            for(i in 0..records.length()-1) {
                                val id = records.getJSONObject(i).getString("id")
                                val meterNumber = records.getJSONObject(i).getString("meter_number")

                                resultSet.add(GeneralBin(id, meterNumber))
                            }

                            rvSearchResults.adapter = SearchRVAdapter(resultSet)
                            pbSearching.visibility = View.INVISIBLE
                        } else {
                            showNoResults()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }


                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    Log.e("Status Response - 109", error.toString())
                    searchFailed()
                }
            }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("token", PreferenceManager(applicationContext).getString("TOKEN"))
                params.put("meter_number", meterNo)
                return params
            }
        }

        val requestQueue = VolleyQueue.get(applicationContext)

        meterSearchRequest.setRetryPolicy( DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))

        meterSearchRequest.setTag(this@SearchActivity)
        requestQueue.add(meterSearchRequest)
    }

    /** Clears the results and hides the progress bar when a search has nothing to show. */
    private fun showNoResults() {
        // Used both when the server reports a false status and, through searchFailed, when the
        // request fails. Setting an empty adapter leaves zero rows on screen.
        rvSearchResults.adapter = SearchRVAdapter(ArrayList())
        pbSearching.visibility = View.INVISIBLE
    }

    /** A search that failed on the network: nothing is shown for it and the user is told. */
    private fun searchFailed() {
        showNoResults()
        Toast.makeText(applicationContext, R.string.operational_error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Holds one fixed list for its whole lifetime; the activity replaces the entire adapter
     * whenever results change.
     */
    inner class SearchRVAdapter(private val dataSet: ArrayList<GeneralBin>) : RecyclerView.Adapter<SearchRVAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchRVAdapter.ViewHolder {
            // attachToRoot is false because the RecyclerView adds the row itself. The parent is
            // still passed so the row's layout params are built for it.
            val view = LayoutInflater.from(applicationContext).inflate(R.layout.list_item_search_result, parent, false)

            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: SearchRVAdapter.ViewHolder, position: Int) {
            // A new click listener is set on every bind and replaces the one from the row's
            // earlier use when the view is recycled. The position it captures stays valid because
            // this adapter's list never changes.
            holder.tvSearchResults.text = dataSet[position].name

            // Return the selected id to the caller
            holder.tvSearchResults.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The extra carries the record's id string. The result is set before finish so
                    // the caller receives it together with RESULT_OK.
                    setResult(RESULT_OK, Intent().putExtra("SEARCH_RESULT", dataSet[position].id))
                    finish()
                }

            })
        }

        /**
         * Zero, as after showNoResults, gives an empty list with no rows to tap.
         */
        override fun getItemCount(): Int {
            return dataSet.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvSearchResults: TextView
            init {
                tvSearchResults = itemView.findViewById(R.id.tvSearchResults)
            }
        }

    }
}
