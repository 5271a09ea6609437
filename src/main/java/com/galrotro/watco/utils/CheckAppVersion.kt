package com.galrotro.watco.utils

import android.app.Activity
import android.os.AsyncTask
import com.galrotro.watco.BuildConfig
import com.galrotro.watco.dialogs.AppUpdateDialog
import java.net.URL

/**
 * Reads the version the app store lists for this app and offers the update when it is newer than
 * this build. The listing's address is the system property "watco.store"; any failure shows
 * nothing.
 */
class CheckAppVersion(private val activity: Activity) : AsyncTask<Void, Void, String?>() {

    override fun doInBackground(vararg params: Void?): String? {
        return try {
            val page = URL(storePage()).readText()
            Regex("itemprop=\"softwareVersion\">\\s*([0-9.]+)").find(page)?.groupValues?.get(1)
        } catch (e: Exception) {
            null
        }
    }

    override fun onPostExecute(storeVersion: String?) {
        if (storeVersion != null && isNewer(storeVersion, BuildConfig.VERSION_NAME)
            && !activity.isFinishing && !activity.isDestroyed
        ) {
            AppUpdateDialog(activity).show()
        }
    }

    private fun isNewer(storeVersion: String, appVersion: String): Boolean {
        val store = storeVersion.split(".").map { it.toIntOrNull() ?: 0 }
        val app = appVersion.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(store.size, app.size)) {
            val difference = store.getOrElse(i) { 0 } - app.getOrElse(i) { 0 }
            if (difference != 0) return difference > 0
        }
        return false
    }

    companion object {
        private const val STORE_PAGE =
            "https://play.google.com/store/apps/details?id=com.galrotro.watco&hl=en"

        /** The store's web page for this app: the system property "watco.store", else STORE_PAGE. */
        fun storePage(): String = System.getProperty("watco.store", STORE_PAGE)!!
    }
}
