/*
 * Requests the sub-divisions of the user's division, sending both the token and the division id
 * from stored preferences, so neither value comes from the screen.
 */
package com.galrotro.watco.activities

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.galrotro.watco.dialogs.LoadingDialog
import com.galrotro.watco.utils.storage.local.PreferenceManager

class SubDivisionListRequest(
    private val activity: ReplacementActivity,
    private val loadingDialog: LoadingDialog, method: Int, url: String?,
    listener: Response.Listener<String?>?, errorListener: Response.ErrorListener?
) : StringRequest(method, url, listener, errorListener) {

    /**
     * A new PreferenceManager is made for each key. Both reads happen when Volley asks for the
     * form body.
     */
    override fun getParams(): MutableMap<String, String> {
        val params: MutableMap<String, String> = HashMap<String, String>()
        params["token"] = PreferenceManager(activity.applicationContext).getString("TOKEN")
        params["division_id"] = PreferenceManager(activity.applicationContext).getString("DIVISION_ID")
        return params
    }
}
