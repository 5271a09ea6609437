package com.galrotro.watco.activities

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError
import com.galrotro.watco.dialogs.LoadingDialog

internal class SectionListErrorListener( private val loadingDialog: LoadingDialog ) : Response.ErrorListener {
    /**
     * Logs under its own tag and dismisses the dialog; no message reaches the user.
     */
    override fun onErrorResponse(error: VolleyError) {
        Log.e("Status Response - SECT", error.toString())
        loadingDialog.dismiss()
    }
}
