/*
 * Volley string request that sends the saved session token and a caller-supplied code as the form
 * fields "token" and "id", with the method, URL and callbacks passed to StringRequest.
 */
package com.galrotro.watco.activities

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.galrotro.watco.dialogs.LoadingDialog
import com.galrotro.watco.utils.storage.local.PreferenceManager

class MeterDetailsStringRequest(private val activity: NewInstallationActivity, private val conCode:String,
                                private val dialog: LoadingDialog, METHOD: Int, URL: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener)
    : StringRequest(METHOD, URL, listener, errorListener) {

    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        val pm = PreferenceManager(activity.applicationContext)
        // This is the value LoginActivity saves under "TOKEN" after a successful login, read again
        // each time the body is built.
        params["token"] = pm.getString("TOKEN")
        params["id"] = conCode
        return params
    }

}
