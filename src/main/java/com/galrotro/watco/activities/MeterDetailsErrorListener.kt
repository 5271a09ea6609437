/*
 * Reports a failed Volley request by logging the error under its own fixed tag and then dismissing
 * the loading dialog it was given.
 */
package com.galrotro.watco.activities

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError
import com.galrotro.watco.dialogs.LoadingDialog

class MeterDetailsErrorListener(private val dialog: LoadingDialog) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        Log.e("Status Response - 605", error.toString())
        dialog.dismiss()
    }

}
