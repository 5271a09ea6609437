/*
 * Holds the in-process API server and the steps every test shares: the lazily started server, a
 * wait that drives the main looper, moving to the next started activity, and signing in through
 * the login screen. The server must be started before an app screen is built, since starting it is
 * what sets the watco.api and watco.store system properties.
 */
package com.galrotro.watco

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import api.ApiServer
import com.galrotro.watco.activities.DashboardActivity
import com.galrotro.watco.activities.LoginActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths

/** The API replacement from stubs/, started once in-process, and the steps the tests share. */
object TestApp {

    val server: ApiServer by lazy {
        // Port 0 lets the system pick a free port, so the real port is read back to build both
        // addresses.
        ApiServer.start(0, Paths.get("stubs/api/seed.json")).also {
            val base = "http://127.0.0.1:${it.port()}"
            System.setProperty("watco.api", "$base/index.php/mobile_api/")
            System.setProperty("watco.store", "$base/store/apps/details?id=com.galrotro.watco")
        }
    }

    const val EMAIL = "engineer@watco.example"
    const val PASSWORD = "watco123"

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    fun waitFor(seconds: Int = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Idling the main looper delivers responses the app posted there, and the sleep gives
            // network threads time between checks.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun <T : Activity> nextActivity(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        // Fails with the actual intent in the message, so a wrong or missing screen is named.
        assertTrue("expected ${type.simpleName}, got $intent", intent?.component?.className == type.name)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Signs in through the login screen and returns the dashboard it opens. */
    fun signIn(): DashboardActivity {
        // Touching server makes sure it is started before the login screen is built.
        server
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.tietUserEmail).text = EMAIL
        login.findViewById<TextView>(R.id.tietPassword).text = PASSWORD
        login.findViewById<View>(R.id.btnLogin).performClick()
        waitFor { login.isFinishing }
        return nextActivity(login, DashboardActivity::class.java)
    }

    val context get() = RuntimeEnvironment.getApplication()
}
