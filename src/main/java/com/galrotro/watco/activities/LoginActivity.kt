/*
 * Shows the login form and checks that both fields are filled. It then posts the email and
 * password to the login endpoint through Volley while a loading dialog is shown. A true status
 * stores the user's details, token and counts in preferences, marks the user as logged in and
 * replaces this screen with the dashboard. A false status shows the server's message. Parse errors
 * and network errors alike end with the dialog dismissed.
 */
package com.galrotro.watco.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.galrotro.watco.utils.rest.VolleyQueue
import com.galrotro.watco.R
import com.galrotro.watco.dialogs.LoadingDialog
import com.galrotro.watco.utils.storage.local.PreferenceManager
import com.galrotro.watco.utils.rest.RestAPI
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var btnLogin: Button
    private lateinit var tietUserEmail: com.google.android.material.textfield.TextInputEditText
    private lateinit var tietPassword: com.google.android.material.textfield.TextInputEditText
    private lateinit var tilUserEmail: com.google.android.material.textfield.TextInputLayout
    private lateinit var tilPassword: com.google.android.material.textfield.TextInputLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        init()


    }

    /**
     * This must run after setContentView, because the lookups need the inflated layout. The views
     * are lateinit fields that validation and getParams read later.
     */
    private fun init() {
        tietUserEmail = findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.tietUserEmail)
        tietPassword = findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.tietPassword)
        tilUserEmail = findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.tilUserEmail)
        tilPassword = findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.tilPassword)
        btnLogin = findViewById<android.widget.Button>(R.id.btnLogin)
        btnLogin.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Only btnLogin registers this listener, so the non-null assertion holds for clicks routed
        // here.
        when (v!!.id) {
            R.id.btnLogin -> {
                if (isValid()) {
                    doLogin()
                }
            }
        }
    }

    private fun isValid(): Boolean {
        // Email is checked before password, so only the first empty field is flagged and focused.
        // Whitespace-only text counts as filled, because isEmpty does not trim.
        when {
            tietUserEmail.text!!.isEmpty() -> {
                tilUserEmail.error = getString(R.string.email_id_empty)
                tietUserEmail.requestFocus()
                tietUserEmail.setSelection(tietUserEmail.length())
                return false
            }
            tietPassword.text!!.isEmpty() -> {
                tietPassword.error = getString(R.string.password_empty)
                tietPassword.requestFocus()
                tietPassword.setSelection(tietPassword.length())
                return false
            }

            else -> {
                return true
            }
        }
    }


    private fun doLogin() {

        // A new dialog is made for each attempt, and both callbacks capture this instance so they
        // can dismiss it.
        val mLoadingDialog = LoadingDialog(this)
        mLoadingDialog.show()

        val stringRequest: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                RestAPI.LOGIN,
                Response.Listener { response ->

                    try {
                        val jsonObject = JSONObject(response)
                        // A missing "status" field throws a JSONException. The catch below handles
                        // it: the dialog is dismissed and the error message is shown.
                        if (jsonObject.getBoolean("status")) {

                            // The four "records" fields and the three top-level values must all be
                            // present. A missing one throws partway through, so keys already
                            // written stay stored but IS_LOGIN is never set.
                            val pm: PreferenceManager = PreferenceManager(applicationContext)
                            pm.setString(
                                "USER_NAME",
                                jsonObject.getJSONObject("records").getString("name")
                            )
                            pm.setString(
                                "USER_IMAGE",
                                jsonObject.getJSONObject("records").getString("image")
                            )
                            pm.setString(
                                "DIVISION_ID",
                                jsonObject.getJSONObject("records").getString("division_id")
                            )
                            pm.setString(
                                "DIVISION_NAME",
                                jsonObject.getJSONObject("records").getString("division_name")
                            )
                            // The request classes in this package read this value back as their
                            // "token" form field.
                            pm.setString("TOKEN", jsonObject.getString("token"))
                            pm.setString("ALLOCATION_COUNT", jsonObject.getString("totalAllocation"))
                            pm.setString(
                                "UTILIZATION_COUNT",
                                jsonObject.getString("totalUtilization")
                            )

                            pm.setBoolean("IS_LOGIN", true)

                            // finish() removes the login screen, so pressing Back on the dashboard
                            // does not return here.
                            this@LoginActivity.startActivity(
                                Intent(
                                    applicationContext,
                                    DashboardActivity::class.java
                                )
                            )
                            finish()
                        } else {
                            // When status is false, the server's reason is shown. A missing
                            // "message" field throws and is handled by the catch below.
                            Toast.makeText(
                                applicationContext,
                                jsonObject.getString("message"), Toast.LENGTH_LONG
                            ).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Toast.makeText(applicationContext, R.string.operational_error, Toast.LENGTH_LONG).show()
                    }
                    // This runs after every parsing outcome, including after finish() on success.
                    mLoadingDialog.dismiss()
                },
                Response.ErrorListener { error ->
                    Log.e("Status Response - LOGIN", error.toString())
                    // A network failure only logs the error and closes the dialog, so the user
                    // sees no message.
                    mLoadingDialog.dismiss()
                }) {
                // Volley calls this while building the POST body, so the text in the fields at
                // that moment is what gets sent.
                override fun getParams(): Map<String, String> {

                    val params = HashMap<String, String>()
                    params["email"] = tietUserEmail.text.toString()
                    params["password"] = tietPassword.text.toString()
                    return params
                }
            }
        // Every attempt goes through the app's one shared queue.
        val mQueue: RequestQueue = VolleyQueue.get(applicationContext)
        // The first timeout is 30000 ms. Volley's default policy grows the timeout by timeout ×
        // multiplier after each failed try, so a multiplier of 1 gives 60000 ms on the second try.
        // A retried POST can reach the server more than once.
        stringRequest.retryPolicy =
            DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        // The request runs asynchronously: doLogin returns at once, and the outcome is handled
        // only in the listeners above.
        mQueue.add(stringRequest)
    }

}
