/*
 * Launches whatever activity the package's launch intent names and checks where the app goes after
 * the splash delay: login by default, the dashboard when the saved login flag is set, and a
 * finishing app when permissions are refused or there is no network. Each test builds the launcher
 * fresh through Robolectric, so the preference and connectivity setup must happen before launch.
 */
package com.galrotro.watco

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.ViewGroup
import com.galrotro.watco.TestApp.context
import com.galrotro.watco.activities.DashboardActivity
import com.galrotro.watco.activities.LoginActivity
import com.galrotro.watco.utils.finals.Values
import com.galrotro.watco.utils.storage.local.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The manifest's launcher, SplashActivity, and where it leads. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun startServer() {
        // Only reads TestApp.server, so whatever its first access sets up is done before any
        // activity launches.
        TestApp.server
    }

    private fun launch(grant: Boolean = true): Activity {
        // Granting Values.PERMISSIONS up front avoids a permission request; launch(false) skips it
        // so the request is recorded.
        if (grant) shadowOf(context).grantPermissions(*Values.PERMISSIONS)
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun launcherShowsSplashThenLogin() {
        val splash = launch()
        assertTrue(splash is SplashActivity)
        assertNotNull((splash.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0))
        // Advances the main looper's clock three seconds so the splash's delayed step runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun signedInUserGoesToDashboard() {
        PreferenceManager(context).setBoolean(Values.IS_LOGIN, true)
        val splash = launch()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(DashboardActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun refusedPermissionClosesTheApp() {
        val splash = launch(grant = false)
        val request = shadowOf(splash).lastRequestedPermission
        // -1 is PackageManager.PERMISSION_DENIED, given for every requested permission.
        val refused = IntArray(request.requestedPermissions.size) { -1 }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused)
        assertTrue(splash.isFinishing)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("grant the required permissions"))
    }

    @Test
    fun noConnectionShowsDialogWhoseOkClosesTheApp() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Leaves the device with no active network, so it reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<android.view.View>(R.id.btnOK).performClick()
        assertTrue(splash.isFinishing)
        // Idling past the splash delay shows the OK closed the app before any next screen could
        // start.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
