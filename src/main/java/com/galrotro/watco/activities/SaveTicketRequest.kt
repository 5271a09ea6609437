/*
 * Builds the Volley request that submits a support ticket. It sends the subject and query text
 * from the given activity's input fields, plus the stored token, as form parameters.
 */
package com.galrotro.watco.activities

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.galrotro.watco.dialogs.LoadingDialog
import com.galrotro.watco.utils.storage.local.PreferenceManager

class SaveTicketRequest(
    private val activity: SupportTicketActivity,
    private val loadingDialog: LoadingDialog, method: Int, url: String?,
    listener: Response.Listener<String?>?, errorListener: Response.ErrorListener?
) : StringRequest(method, url, listener, errorListener) {

    /**
     * The fields are read when Volley builds the body, so the values sent are what the inputs hold
     * at that moment, not when the request was created.
     */
    override fun getParams(): MutableMap<String, String> {
        val params: MutableMap<String, String> = HashMap<String, String>()
        params["subject"] = activity.tietSubject.getText().toString()
        params["ticket_query"] = activity.tietQuery.getText().toString()
        params["token"] = PreferenceManager(activity.applicationContext).getString("TOKEN")
        return params
    }
}
