/*
 * Shows a support form with subject and query fields and posts them as a ticket. On submit, a
 * loading dialog opens and a SaveTicketRequest is queued to RestAPI.SAVE_TICKET. The request reads
 * the two public text fields while it builds its body. A JSON reply with a true status returns the
 * user to the dashboard and closes this screen. Any other reply, or a network error, closes the
 * dialog and leaves the form open.
 */
package com.galrotro.watco.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.galrotro.watco.utils.rest.VolleyQueue
import com.galrotro.watco.R
import com.galrotro.watco.dialogs.LoadingDialog
import com.galrotro.watco.utils.rest.RestAPI
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONException
import org.json.JSONObject

class SupportTicketActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var tilSubject: TextInputLayout
    /**
     * This field is public because SaveTicketRequest reads its text when building the form body,
     * and so is tietQuery.
     */
    public lateinit var tietSubject: TextInputEditText
    private lateinit var tilQuery: TextInputLayout
    public lateinit var tietQuery: TextInputEditText
    private lateinit var btnCancel: Button
    private lateinit var btnSubmit: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_support)
        // This must follow setContentView, because the views that init looks up come from that
        // layout.
        init()
    }

    private fun init() {
        val toolbar = findViewById<Toolbar>(R.id.topAppBar)
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow)
        // The back arrow closes the screen without sending anything.
        toolbar.setNavigationOnClickListener(View.OnClickListener { finish() })

        tilSubject = findViewById<TextInputLayout>(R.id.tilSubject)
        tietSubject = findViewById<TextInputEditText>(R.id.tietSubject)
        tilQuery = findViewById<TextInputLayout>(R.id.tilQuery)
        tietQuery = findViewById<TextInputEditText>(R.id.tietQuery)
        btnCancel = findViewById<Button>(R.id.btnCancel)
        btnSubmit = findViewById<Button>(R.id.btnSubmit)
        btnCancel.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // init registers this listener on the two buttons, so the id selects either cancel or
        // submit.
        when (v!!.id) {
            R.id.btnCancel -> {
                // Cancel opens the dashboard but does not call finish, so this screen stays on the
                // back stack.
                startActivity(Intent(applicationContext, DashboardActivity::class.java))
            }

            R.id.btnSubmit -> saveTicket()
        }
    }

    private fun saveTicket() {
        // Each submit makes a new dialog. The success listener dismisses it at the end, and
        // SaveTicketErrorListener dismisses it when the request fails.
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()
        val saveRequest: SaveTicketRequest = SaveTicketRequest(
            this,
            loadingDialog, Request.Method.POST,
            RestAPI.SAVE_TICKET,
            Response.Listener { response ->
                try {
                    // The body is parsed as one JSON object. Text that is not JSON goes to the
                    // JSONException branch and shows the generic error.
                    val jsonObject = JSONObject(response!!)
                    // When status is false, the server's message is shown and the screen stays
                    // open. A reply without status or message shows the generic error.
                    if (jsonObject.getBoolean("status")) {
                        Toast.makeText(
                            applicationContext,
                            "Ticket Generated Successfully",
                            Toast.LENGTH_SHORT
                        ).show()
                        startActivity(
                            Intent(
                                applicationContext,
                                DashboardActivity::class.java
                            )
                        )
                        // Finishing after starting the dashboard keeps Back from returning to the
                        // form that was already sent.
                        finish()
                    } else {
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Toast.makeText(applicationContext, R.string.operational_error, Toast.LENGTH_SHORT).show()
                }
                // This runs after either branch and after a caught JSONException, so the dialog
                // closes on every parsed or unparsable reply.
                loadingDialog.dismiss()
            },
            SaveTicketErrorListener( loadingDialog )
        )

        val rQueue: RequestQueue = VolleyQueue.get(applicationContext)
        // Volley's default is one retry with a multiplier of 1. The first attempt waits 30000 ms,
        // and the retry waits 30000 + 30000 × 1 = 60000 ms.
        saveRequest.setRetryPolicy(
            DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        // Queuing starts the call. Volley delivers the response or error to the listeners on the
        // main thread, where the toasts and dialog calls run.
        rQueue.add(saveRequest)
    }
}
