/*
 * Volley error handler for the details upload; it logs the error under a fixed tag and closes the
 * loading dialog it was given.
 */
package com.galrotro.watco.activities

import android.util.Log

import com.android.volley.Response
import com.android.volley.VolleyError
import com.galrotro.watco.dialogs.LoadingDialog

class PvrDetailsErrorListener(private val loadingDialog: LoadingDialog) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        Log.e("Response - 803", error.toString())
        loadingDialog.dismiss()
    }

}
