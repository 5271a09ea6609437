package com.galrotro.watco

import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stands in for Google Play services' fused location provider, a host program absent under
 * Robolectric: requestLocationUpdates hands the device's location (LocationManager's last known
 * GPS location) to the app's callback as a LocationResult, on the looper the app asked for.
 * Registered for every test in robolectric.properties, so all tests share one sandbox and one API server.
 */
@Implements(FusedLocationProviderClient::class)
class FusedLocationStandIn {

    @Implementation
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        val location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        if (location != null) {
            Handler(looper ?: Looper.myLooper()!!).post { callback.onLocationResult(LocationResult.create(listOf(location))) }
        }
        return Tasks.forResult(null)
    }
}
