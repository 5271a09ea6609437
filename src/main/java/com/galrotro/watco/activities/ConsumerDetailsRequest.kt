/*
 * Builds a Volley string request that sends the stored login token and a consumer code as form
 * fields. The caller supplies the method, URL and listeners, and the base StringRequest does the
 * sending and delivery.
 */
package com.galrotro.watco.activities

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.galrotro.watco.dialogs.LoadingDialog
import com.galrotro.watco.utils.storage.local.PreferenceManager

class ConsumerDetailsRequest(
    private val activity: ReplacementActivity,
    private val conCode: String,
    private val loadingDialog: LoadingDialog, method: Int, url: String?,
    listener: Response.Listener<String?>?, errorListener: Response.ErrorListener?
) : StringRequest(method, url, listener, errorListener) {

    /**
     * Volley reads these parameters only when it builds a POST or PUT body.
     */
    override fun getParams(): MutableMap<String, String> {
        val params: MutableMap<String, String> = HashMap<String, String>()
        params["token"] = PreferenceManager(activity.applicationContext).getString("TOKEN")
        params["id"] = conCode
        return params
    }
}
