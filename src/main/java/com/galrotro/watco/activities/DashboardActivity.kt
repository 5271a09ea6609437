/*
 * Home screen shown after login. It fills its header from values stored in PreferenceManager and
 * sends taps on the four cards and the support button to their screens. It logs out with a Volley
 * POST that carries the stored token. The activity is itself the listener for all six clickable
 * views, so onClick dispatches by view id. Logout returns to the login screen only on a response
 * where status is true or authentication is false. A malformed body or network error just shows a
 * toast and leaves the user here.
 */
package com.galrotro.watco.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.galrotro.watco.utils.rest.VolleyQueue
import com.bumptech.glide.Glide
import com.galrotro.watco.R
import com.galrotro.watco.utils.CheckAppVersion
import com.galrotro.watco.utils.storage.local.PreferenceManager
import com.galrotro.watco.utils.widget.civ.CircleImageView
import com.galrotro.watco.utils.rest.RestAPI
import com.google.android.material.card.MaterialCardView
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class DashboardActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var tvUserName: TextView
    private lateinit var tvTotalAllocation: TextView
    private lateinit var tvTotalUtilization: TextView
    private lateinit var civUserImage: CircleImageView

    private lateinit var btnSupport: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        // Checks the installed app version
        CheckAppVersion(this).execute()

        init()
    }

    private fun init() {
        // This flag is reset to false each time the dashboard is created.
        PreferenceManager(applicationContext).setBoolean("IS_LIST_OF_AREA", false)

        val mcvNewInstallation = findViewById<MaterialCardView>(R.id.mcvNewInstallation)
        val mcvReplacement = findViewById<MaterialCardView>(R.id.mcvReplacement)
        val mcvMeterList = findViewById<MaterialCardView>(R.id.mcvMeterList)
        val mcvAddConsumer = findViewById<MaterialCardView>(R.id.mcvAddConsumer)
        val btnLogout = findViewById<Button>(R.id.btnLogout)

        btnSupport = findViewById(R.id.btnSupport)
        tvUserName = findViewById(R.id.tvUserName)
        tvTotalAllocation = findViewById(R.id.tvTotalAllocation)
        tvTotalUtilization = findViewById(R.id.tvTotalUtilization)
        civUserImage = findViewById(R.id.civUserImage)

        btnSupport.setOnClickListener(this)
        btnLogout.setOnClickListener(this)
        mcvNewInstallation.setOnClickListener(this)
        mcvReplacement.setOnClickListener(this)
        mcvMeterList.setOnClickListener(this)
        mcvAddConsumer.setOnClickListener(this)

        // The stored USER_IMAGE value is handed to Glide as is and loaded into the circular image
        // view.
        Glide.with(applicationContext)
            .load(PreferenceManager(applicationContext).getString("USER_IMAGE"))
            .into(civUserImage)
        tvUserName.text = PreferenceManager(applicationContext).getString("USER_NAME")

        // Both counts are read from stored strings and shown unchanged; nothing on this screen
        // refreshes them from the server.
        tvTotalAllocation.text =
            PreferenceManager(applicationContext).getString("ALLOCATION_COUNT")
        tvTotalUtilization.text =
            PreferenceManager(applicationContext).getString("UTILIZATION_COUNT")
    }

    override fun onClick(v: View?) {
        // Ids without a branch fall through the when and are ignored.
        when (v!!.id) {
            R.id.mcvNewInstallation -> startActivity(
                Intent(
                    applicationContext,
                    NewInstallationActivity::class.java
                )
            )

            R.id.mcvReplacement -> startActivity(
                Intent(
                    applicationContext,
                    ReplacementActivity::class.java
                )
            )

            R.id.mcvMeterList -> startActivity(Intent(applicationContext, MeterListActivity::class.java))

            R.id.mcvAddConsumer -> startActivity(Intent(applicationContext, AddConsumerActivity::class.java))

            R.id.btnSupport -> startActivity(Intent(applicationContext, SupportTicketActivity::class.java))

            R.id.btnLogout -> doLogout()
        }
    }

    private fun doLogout() {
        // The listener parses the raw body as JSON and reads the two flags from it.
        val request = object : StringRequest(Request.Method.POST, RestAPI.LOGOUT, Response.Listener {
            try {
                val jsonResponse = JSONObject(it)
                // Logout proceeds when the server confirms it or reports the session
                // unauthenticated. When status is false and authentication is true, nothing
                // happens and no message is shown. A missing key makes getBoolean throw
                // JSONException, which the catch turns into the error toast.
                if (jsonResponse.getBoolean("status") || !jsonResponse.getBoolean("authentication")) {
                    // Clearing IS_LOGIN is what makes SplashActivity route to the login screen on
                    // the next launch.
                    PreferenceManager(applicationContext).setBoolean("IS_LOGIN", false)
                    startActivity(Intent(applicationContext, LoginActivity::class.java))
                    // Finishing removes the dashboard so Back from login does not return to it.
                    finish()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Toast.makeText(applicationContext, R.string.operational_error, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener {
            // Network or server errors are logged under this tag and leave the stored login state
            // untouched.
            Log.e("Response - LOGOUT", it.toString())
            Toast.makeText(applicationContext, R.string.operational_error, Toast.LENGTH_SHORT).show()
        }) {
            // Volley sends these params as the form body of the POST, here just the stored TOKEN.
            override fun getParams(): MutableMap<String, String> {
                return HashMap<String, String>().apply {
                    put("token", PreferenceManager(applicationContext).getString("TOKEN"))
                }
            }
        }

        // Add request to request queue
        VolleyQueue.get(applicationContext).add(request)
    }
}
