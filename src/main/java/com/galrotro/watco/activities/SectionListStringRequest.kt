/*
 * Volley string request that sends the saved session token and a sub-division id taken from the
 * activity's sub-division field.
 */
package com.galrotro.watco.activities

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.galrotro.watco.dialogs.LoadingDialog
import com.galrotro.watco.utils.storage.local.PreferenceManager

class SectionListStringRequest(private val activity: NewInstallationActivity,
                               private val dialog: LoadingDialog, METHOD: Int, URL: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener)
    : StringRequest(METHOD, URL, listener, errorListener) {

    override fun getParams(): Map<String, String> {

        val params = HashMap<String, String>()

        val pm = PreferenceManager(activity.applicationContext)
        params["token"] = pm.getString("TOKEN")
        // Takes the text after the first "#" and removes its spaces, so "North # 12" gives "12".
        // Text with no "#" makes index 1 throw, and anything after a second "#" is dropped.
        params["sub_division_id"] = activity.tietSubDivision.text.toString().split("#")[1].replace(" ","")
        return params
    }

}
