/*
 * Covers the signed-in session against the in-process server: sign-in storing the user in
 * preferences and filling the dashboard, and login validation and refusal. It also covers the
 * dashboard's navigation, the store-version update prompt, an empty string array in preferences,
 * and logout. Each test calls signIn itself where it needs the dashboard, and the Before hook
 * starts the server ahead of every test body. The update test changes the shared server's store
 * version and restores it in finally.
 */
package com.galrotro.watco

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.galrotro.watco.TestApp.context
import com.galrotro.watco.TestApp.server
import com.galrotro.watco.activities.AddConsumerActivity
import com.galrotro.watco.activities.LoginActivity
import com.galrotro.watco.activities.MeterListActivity
import com.galrotro.watco.activities.NewInstallationActivity
import com.galrotro.watco.activities.ReplacementActivity
import com.galrotro.watco.activities.SupportTicketActivity
import com.galrotro.watco.dialogs.AppUpdateDialog
import com.galrotro.watco.utils.rest.RestAPI
import com.galrotro.watco.utils.storage.local.PreferenceManager
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** Login, the dashboard it opens, the update prompt and logout. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {

    /**
     * A getter, so each use builds a new PreferenceManager rather than keeping one instance.
     */
    private val prefs get() = PreferenceManager(context)

    @Before
    fun startServer() {
        // Reading the lazy property starts the server once and sets its system properties.
        server
    }

    @Test
    fun signInStoresUserAndDashboardShowsServerValues() {
        // Taken from the seed before signing in; the allocation shown is this count, and
        // utilization counts only those with a non-empty installation_type.
        val mine = server.rows("meters").filter { it["user_id"] == "1" }
        val dashboard = TestApp.signIn()
        assertTrue(prefs.getBoolean("IS_LOGIN"))
        assertEquals("North Division", prefs.getString("DIVISION_NAME"))
        assertTrue(prefs.getString("TOKEN").isNotEmpty())
        fun text(id: Int) = dashboard.findViewById<TextView>(id).text.toString()
        assertEquals("Asha Field", text(R.id.tvUserName))
        assertEquals(mine.size.toString(), text(R.id.tvTotalAllocation))
        assertEquals(mine.count { it["installation_type"] != "" }.toString(), text(R.id.tvTotalUtilization))
    }

    @Test
    fun loginFlagsEmptyFieldsAndShowsServerRefusal() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val email = login.findViewById<TextView>(R.id.tietUserEmail)
        val password = login.findViewById<TextView>(R.id.tietPassword)
        val button = login.findViewById<View>(R.id.btnLogin)
        // With both fields empty the email error shows on its TextInputLayout; once the email is
        // set, the password error shows on the field itself.
        button.performClick()
        assertEquals(login.getString(R.string.email_id_empty),
            login.findViewById<TextInputLayout>(R.id.tilUserEmail).error)
        email.text = TestApp.EMAIL
        button.performClick()
        assertEquals(login.getString(R.string.password_empty), password.error)
        assertNull("no request goes out", ShadowDialog.getLatestDialog())

        password.text = "wrong"
        button.performClick()
        // The refusal comes back asynchronously, so the test runs the looper until a toast
        // appears.
        TestApp.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        assertFalse(prefs.getBoolean("IS_LOGIN"))
    }

    @Test
    fun dashboardCardsOpenTheirScreens() {
        val dashboard = TestApp.signIn()
        mapOf(
            R.id.mcvNewInstallation to NewInstallationActivity::class.java,
            R.id.mcvReplacement to ReplacementActivity::class.java,
            R.id.mcvMeterList to MeterListActivity::class.java,
            R.id.mcvAddConsumer to AddConsumerActivity::class.java,
            R.id.btnSupport to SupportTicketActivity::class.java
        ).forEach { (id, type) ->
            dashboard.findViewById<View>(id).performClick()
            // nextStartedActivity takes one intent per click, so each card is matched to the
            // screen it just started.
            assertEquals(type.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun updateIsOfferedOnlyForNewerStoreVersion() {
        // With the store version equal to this build's version, no update dialog is expected.
        server.setStoreVersion(BuildConfig.VERSION_NAME)
        TestApp.signIn()
        // The check runs on AsyncTask's serial executor: once a later task runs, its result is posted.
        var checked = false
        AsyncTask.SERIAL_EXECUTOR.execute { checked = true }
        TestApp.waitFor { checked }
        // Idling the main looper delivers any result the check posted, before the dialog is looked
        // for.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ShadowDialog.getLatestDialog() is AppUpdateDialog)

        server.setStoreVersion("9.9.9")
        try {
            TestApp.signIn()
            TestApp.waitFor { ShadowDialog.getLatestDialog() is AppUpdateDialog }
            assertTrue(ShadowDialog.getLatestDialog().isShowing)

            // A device without a store app: the store's web page opens in the browser instead.
            val page = Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("watco.store")))
            // The page resolves to a browser, and checkActivities(true) makes starting an intent
            // with no resolving activity throw. The store-app intent therefore fails, and the web
            // page is what gets started.
            shadowOf(context.packageManager).addResolveInfoForIntent(page,
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
            shadowOf(context).checkActivities(true)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnUpdateNow).performClick()
            assertEquals(page.data, shadowOf(context).nextStartedActivity.data)
        } finally {
            // Restored in finally because the server is shared by every test in the process.
            server.setStoreVersion("1.7.4")
        }
    }

    @Test
    fun savingAnEmptyArrayClearsTheStoredOne() {
        prefs.setStringArray("AREAS", arrayOf("North", "South"))
        prefs.setStringArray("AREAS", arrayOf())
        // A key that was never saved gives the baseline; an empty array saved over North and South
        // must read back the same.
        assertArrayEquals(prefs.getStringArray("NEVER_SAVED"), prefs.getStringArray("AREAS"))
    }

    @Test
    fun logoutEndsTheTokenAndReturnsToLogin() {
        val dashboard = TestApp.signIn()
        val token = prefs.getString("TOKEN")
        dashboard.findViewById<View>(R.id.btnLogout).performClick()
        TestApp.waitFor { dashboard.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
        assertFalse(prefs.getBoolean("IS_LOGIN"))

        // Calls the server directly with the token from before logout; the answer must report
        // authentication false, showing logout ended the token on the server too.
        val call = URL(RestAPI.USER + "getSubDivisionList").openConnection() as HttpURLConnection
        call.doOutput = true
        call.outputStream.use { it.write("token=$token&division_id=1".toByteArray()) }
        assertTrue(call.inputStream.bufferedReader().readText().contains("\"authentication\":false"))
    }
}
