/*
 * Builds a Volley string request that carries the saved token and the given code under the key id.
 * The method, URL and both listeners go straight to StringRequest.
 */
package com.galrotro.watco.activities

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.galrotro.watco.dialogs.LoadingDialog
import com.galrotro.watco.utils.storage.local.PreferenceManager

class MeterDetailsRequest(
    private val activity: ReplacementActivity,
    private val conCode: String,
    private val loadingDialog: LoadingDialog, method: Int, url: String?,
    listener: Response.Listener<String?>?, errorListener: Response.ErrorListener?
) : StringRequest(method, url, listener, errorListener) {

    /**
     * The token is read from preferences each time Volley asks for the body, not once when the
     * request is constructed.
     */
    override fun getParams(): MutableMap<String, String> {
        val params: MutableMap<String, String> = HashMap<String, String>()
        params["token"] = PreferenceManager(activity.applicationContext).getString("TOKEN")
        params["id"] = conCode
        return params
    }
}
