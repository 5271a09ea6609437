/*
 * Handles a failed ticket-save call by logging the Volley error and dismissing the loading dialog,
 * so the spinner does not stay on screen.
 */
package com.galrotro.watco.activities

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError
import com.galrotro.watco.dialogs.LoadingDialog

internal class SaveTicketErrorListener( private val loadingDialog: LoadingDialog ) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        Log.e("Response - 808", error.toString())
        loadingDialog.dismiss()
    }
}
