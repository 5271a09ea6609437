/*
 * Volley string request that sends two values saved at login, the session token and the division
 * id, as form fields.
 */
package com.galrotro.watco.activities

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.galrotro.watco.dialogs.LoadingDialog
import com.galrotro.watco.utils.storage.local.PreferenceManager

class SubDivisionListStringRequest(private val activity: NewInstallationActivity,
                                   private val dialog: LoadingDialog, METHOD: Int, URL: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener)
    : StringRequest(METHOD, URL, listener, errorListener) {

    override fun getParams(): Map<String, String> {

        val params = HashMap<String, String>()

        val pm = PreferenceManager(activity.applicationContext)
        params["token"] = pm.getString("TOKEN")
        // DIVISION_ID comes from records.division_id in the login response, so this request
        // depends on an earlier successful login.
        params["division_id"] = pm.getString("DIVISION_ID")

        return params
    }

}
