package com.galrotro.watco.activities

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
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

class NewInstallationActivity : AppCompatActivity(), View.OnClickListener {

	/**
	 * This is set to the current time when the activity is created, and it is what dateFormat()
	 * writes.
	 */
	private val mCalendar: Calendar = Calendar.getInstance()

	private lateinit var tietDateOfInstallation: TextInputEditText

	private fun dateFormat() {
		// Locale.US keeps the digits ASCII whatever the device locale is, and month and day are
		// always two digits.
		val myFormat = "yyyy/MM/dd"
		val sdf = SimpleDateFormat(myFormat, Locale.US)
		tietDateOfInstallation.setText(sdf.format(mCalendar.time))
	}

	private fun getSubDivisionList() {
		val loadingDialog = LoadingDialog(this@NewInstallationActivity)
		loadingDialog.show()
		val request = SubDivisionListStringRequest(
			this@NewInstallationActivity, loadingDialog,
			Request.Method.POST, "https://api.example/index.php/mobile_api/user/getSubDivisionList",
			Response.Listener { response ->
				try {
					val jsonObject = JSONObject(response)
					// A missing "status" key throws JSONException, which is handled the same as a
					// false status: no dialog opens.
					if (jsonObject.getBoolean("status")) {
						val preferenceManager = PreferenceManager(applicationContext)
						// This flag is set before "records" is read, so it stays true even if
						// parsing the list then fails.
						preferenceManager.setBoolean("IS_GET_SUB_DIVISION_LIST", true)
						val jsonArray = jsonObject.getJSONArray("records")
						val areaList = ArrayList<GeneralBin>()
						// An empty "records" array still opens the dialog, just with no items.
						for (index in 0 until jsonArray.length()) {
							areaList.add(
								GeneralBin(
									jsonArray.getJSONObject(index).getString("id"),
									jsonArray.getJSONObject(index).getString("name")
								)
							)
						}
						preferenceManager.setBoolean("IS_LIST_OF_AREA", true)
						ListDialog(
							this@NewInstallationActivity,
							getString(R.string._sub_division),
							areaList,
							tietSubDivision
						).show()
					}
				} catch (e: JSONException) {
					e.printStackTrace()
				}
				// This sits outside the try so the loading dialog also closes when status is false
				// or the JSON fails to parse.
				loadingDialog.dismiss()
			},
			SubDivisionListErrorListener(loadingDialog)
		)
		val requestQueue = Volley.newRequestQueue(applicationContext)
		// Volley's defaults here allow one retry of this POST, with 30000 ms for the first try and
		// 60000 ms for the retry (30000 plus 30000 times the backoff multiplier), so the server
		// can receive the request twice.
		request.retryPolicy = DefaultRetryPolicy(
			30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
		)
		requestQueue.add(request)
	}

	private fun getSectionList() {
		val loadingDialog = LoadingDialog(this@NewInstallationActivity)
		loadingDialog.show()
		val request = SectionListStringRequest(
			this@NewInstallationActivity, loadingDialog,
			Request.Method.POST, "https://api.example/index.php/mobile_api/user/getSectionList",
			Response.Listener { response ->
				try {
					val jsonObject = JSONObject(response)
					// As with the sub-division list, a false status only closes the loading
					// dialog.
					if (jsonObject.getBoolean("status")) {
						val preferenceManager = PreferenceManager(applicationContext)
						preferenceManager.setBoolean("IS_GET_SECTION_LIST", true)
						val jsonArray = jsonObject.getJSONArray("records")
						val sectionList = ArrayList<GeneralBin>()
						for (index in 0 until jsonArray.length()) {
							sectionList.add(
								GeneralBin(
									jsonArray.getJSONObject(index).getString("id"),
									jsonArray.getJSONObject(index).getString("name")
								)
							)
						}
						preferenceManager.setBoolean("IS_LIST_OF_AREA", true)
						ListDialog(
							this@NewInstallationActivity,
							getString(R.string._section),
							sectionList,
							tietSection
						).show()
					}
				} catch (e: JSONException) {
					e.printStackTrace()
				}
				loadingDialog.dismiss()
			},
			SectionListErrorListener(loadingDialog)
		)
		val requestQueue = Volley.newRequestQueue(applicationContext)
		request.retryPolicy = DefaultRetryPolicy(
			30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
		)
		requestQueue.add(request)
	}

	private fun getConsumerDetails(conCode: String) {
		val loadingDialog = LoadingDialog(this)
		loadingDialog.show()
		val request = ConsumerDetailsStringRequest(this, conCode,
			loadingDialog, Request.Method.POST, "https://api.example/index.php/mobile_api/user/getConsumerDetails",
			{ response ->
				try {
					val jsonObject = JSONObject(response)
					// Fields are filled in order, so if a later key is missing, the fields already
					// set keep their new values and the rest keep their old ones.
					if (jsonObject.getBoolean("status")) {
						val consumerObject = jsonObject.getJSONObject("records")
						tietConsumerNumber.setText(consumerObject.getString("consumer_number"))
						tietPlotOwner.setText(consumerObject.getString("plot_owner_name"))
						tietParentRelation.setText(consumerObject.getString("relation_name"))
						tietAddress.setText(consumerObject.getString("address"))
						tietNoAndLocOfPlot.setText(consumerObject.getString("plot_location"))
						tietHoldingNoOfBuilding.setText(consumerObject.getString("building_number"))
						tietWardNo.setText(consumerObject.getString("ward_number"))
						tietCategoryOfBuilding.setText(consumerObject.getString("building_category"))
						tietMobileNumber.setText(consumerObject.getString("mobile_number"))
						tietAadhaarNo.setText(consumerObject.getString("aadhaar_number"))
						tietOptionalConNo.setText(consumerObject.getString("available_consumer_number"))
					}
				} catch (exception: JSONException) {
					exception.printStackTrace()
				}
				loadingDialog.dismiss()
			}, ConsumerDetailsErrorListener(loadingDialog)
		)
		val requestQueue = Volley.newRequestQueue(applicationContext)
		request.retryPolicy = DefaultRetryPolicy(
			30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
			DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
		)
		requestQueue.add(request)
	}

	private fun getMeterDetails(conCode: String) {
		val loadingDialog = LoadingDialog(this)
		loadingDialog.show()
		val request = MeterDetailsStringRequest(this, conCode,
			loadingDialog, Request.Method.POST, "https://api.example/index.php/mobile_api/user/getMeterDetails",
			{ response ->
				try {
					val jsonObject = JSONObject(response)
					// A missing key partway through leaves the meter fields partly updated.
					if (jsonObject.getBoolean("status")) {
						val meterObject = jsonObject.getJSONObject("records")
						tietMeterSerialNo.setText(meterObject.getString("meter_number"))
						tietMeterMake.setText(meterObject.getString("meter_make"))
						tietSize.setText(meterObject.getString("meter_size"))
					}
				} catch (exception: JSONException) {
					exception.printStackTrace()
				}
				loadingDialog.dismiss()
			}, MeterDetailsErrorListener(loadingDialog)
		)
		val requestQueue = Volley.newRequestQueue(applicationContext)
		request.retryPolicy = DefaultRetryPolicy(
			30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
			DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
		)
		requestQueue.add(request)
	}

}
