package com.galrotro.watco.activities

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError
import com.galrotro.watco.dialogs.LoadingDialog

internal class MeterDetailsErrorListener( private val loadingDialog: LoadingDialog ) : Response.ErrorListener {
    /**
     * Ends the wait by dismissing the dialog; the failure is only logged and not retried here.
     */
    override fun onErrorResponse(error: VolleyError) {
        Log.e("Status Response - 605", error.toString())
        loadingDialog.dismiss()
    }
}
