/*
 * Gates entry into the app: it first makes sure every permission in Values.PERMISSIONS is granted,
 * then requires an internet connection and GPS, and finally waits three seconds before opening the
 * dashboard or the login screen. Three entry points lead onto the same path of init and
 * proceedFurther: onCreate, the permission callback and onActivityResult. Any denied permission,
 * disabled GPS or non-OK activity result finishes the splash instead.
 */
package com.galrotro.watco

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.galrotro.watco.activities.DashboardActivity
import com.galrotro.watco.activities.LoginActivity
import com.galrotro.watco.dialogs.NoConnectionDialog
import com.galrotro.watco.utils.ConnectionDetector
import com.galrotro.watco.utils.GPSUtils
import com.galrotro.watco.utils.finals.Values
import com.galrotro.watco.utils.storage.local.PreferenceManager

class SplashActivity : AppCompatActivity() {

    // Holds the delayed move to the next screen; onDestroy cancels it when the screen is left or
    // recreated.
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView adds content, otherwise the
        // framework throws, so this order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_splash)

        // When something is still missing, init is not called here; the flow resumes in
        // onRequestPermissionsResult once the user answers.
        if (!hasPermissions()) {
            ActivityCompat.requestPermissions(this, Values.PERMISSIONS, Values.PERMISSION_ALL)
        } else {
            init()
        }
    }

    private fun init() {
        // Without a connection only the dialog is shown and nothing moves the splash forward.
        if (ConnectionDetector(applicationContext).isConnectingToInternet) {

            val gpsUtils = GPSUtils(this)
            // Navigation continues only when the listener reports GPS enabled; a false status
            // closes the app's entry screen.
            gpsUtils.turnGPSOn(object : GPSUtils.OnGpsListener {
                override fun gpsStatus(isGPSEnable: Boolean) {
                    if (isGPSEnable) {
                        proceedFurther()
                    } else {
                        finish()
                    }
                }
            })
        } else {
            NoConnectionDialog(this).show()
        }
    }

    private fun proceedFurther() {
        // The 3000 ms wait runs on the handler so onDestroy can cancel it; after starting the next
        // screen, finish drops the splash from the back stack.
        handler.postDelayed({
            if (PreferenceManager(applicationContext).getBoolean("IS_LOGIN")) {
                // If user's detail is exists on device then redirect directly to [DASHBOARD] screen
                startActivity(Intent(applicationContext, DashboardActivity::class.java))
            } else {
                // If user's detail is not exists on device then redirect to [LOGIN] screen
                startActivity(Intent(applicationContext, LoginActivity::class.java))
            }
            finish()
        }, 3000)
    }

    private fun hasPermissions(): Boolean {
        // Returns false at the first permission not granted, so a single missing one triggers a
        // request for the whole list; an empty list counts as granted.
        var permissionState = 0

        for (i in Values.PERMISSIONS.indices) {
            permissionState = ActivityCompat.checkSelfPermission(applicationContext, Values.PERMISSIONS[i])

            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults means the request was interrupted, and then nothing happens and
        // the splash stays as it is.
        if (requestCode == Values.PERMISSION_ALL && grantResults.isNotEmpty()) {

            for (i in Values.PERMISSIONS.indices) {
                // One denial is enough to show the message and close; only when no entry is denied
                // does init run.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(
                        this,
                        "To proceed further in app, you must grant the required permissions.",
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                    return
                }
            }

            init()
        }
    }

    override fun onDestroy() {
        // Passing null removes every pending callback, so the delayed navigation cannot start a
        // screen after this activity is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK closes the splash, whatever the request code; an OK
        // result continues only for Values.GPS_REQUEST.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Values.GPS_REQUEST) {
                proceedFurther()
            }
        } else {
            finish()
        }
    }
}
