/*
 * Builds the form body for the details POST: Volley calls getParams when it sends the request, and
 * the values are read at that moment from the activity's fileURLs, its intent and stored
 * preferences.
 */
package com.galrotro.watco.activities

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.galrotro.watco.dialogs.LoadingDialog
import com.galrotro.watco.utils.finals.Values
import com.galrotro.watco.utils.storage.local.PreferenceManager

import java.util.HashMap

class PvrDetailsRequest(private val activity: PVRUploadActivity, private val loadingDialog: LoadingDialog, method: Int, url: String?, listener: Response.Listener<String?>?, errorListener: Response.ErrorListener?) :
    StringRequest(method, url, listener, errorListener) {

    override fun getParams(): Map<String, String> {
        val params: MutableMap<String, String> = HashMap()

        // Index 0 must exist, so this request only works after the image upload has added a file
        // name.
        params["pvr_image"] = activity.fileURLs[0]

        // The meter number sits at a fixed index of the chosen title list, 22 or 23; an unknown
        // type sends no meter_number.
        when (activity.intent.getStringExtra("DATA_SET_TYPE")) {
            "NEW_INSTALLATION" -> {
                params["meter_number"] = activity.intent.getStringExtra(Values.DATA_NEW_INSTALLATION[22])!!
            }
            "METER_REPLACEMENT_INSTALLATION" -> {
                params["meter_number"] = activity.intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[23])!!
            }
        }

        val preferenceManager = PreferenceManager(activity.applicationContext)
        params["token"] = preferenceManager.getString("TOKEN")

        return params
    }

}
