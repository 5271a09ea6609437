/*
 * Asks the connectivity system service, on every read of the property, whether the active network
 * is connected; with no active network the result is false.
 */
package com.galrotro.watco.utils

import android.content.Context
import android.net.ConnectivityManager

class ConnectionDetector(private val context: Context) {

    /**
     * True when the device has a connected network.
     */
    val isConnectingToInternet: Boolean
        get() {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return connectivityManager.activeNetworkInfo?.isConnected == true
        }
}
