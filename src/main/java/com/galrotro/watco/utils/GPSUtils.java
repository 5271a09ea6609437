/*
 * Checks whether GPS is on and, if it is not, asks the Play services location settings to enable
 * it, reporting through OnGpsListener. The constructor builds one high-accuracy
 * LocationSettingsRequest that every turnGPSOn call reuses. turnGPSOn reports true at once when
 * the GPS provider is already enabled. Otherwise the settings check runs asynchronously and either
 * reports true on success or, when the user can fix the setting, shows the system dialog whose
 * outcome arrives in the activity's onActivityResult under GPS_REQUEST.
 */
package com.galrotro.watco.utils;

import static com.galrotro.watco.utils.finals.Values.GPS_REQUEST;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class GPSUtils {

    private LocationManager locationManager;
    /**
     * Used by the settings client and the resolution dialog, and as the scope of the task
     * listeners, which Play services detaches when the activity stops.
     */
    private Activity activity;

    private SettingsClient mSettingsClient;
    private LocationSettingsRequest mLocationSettingsRequest;


    public GPSUtils(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        mSettingsClient = LocationServices.getSettingsClient(activity);

        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for an update every 10000 ms and none faster than every 2000 ms; these values only
        // shape the settings check, since no location updates are requested in this class.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(2000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        // must be set before build() to take effect on the request
        builder.setAlwaysShow(true);
        mLocationSettingsRequest = builder.build();
    }

    public void turnGPSOn(final OnGpsListener onGPSListener) {

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGPSEnabled) {
            if (onGPSListener != null) {
                onGPSListener.gpsStatus(true);
            }
        } else {

            // The result arrives later on the main thread; on failure the listener is not called
            // at all, so callers get no false status from this path.
            mSettingsClient
                    .checkLocationSettings(mLocationSettingsRequest)
                    .addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            if (onGPSListener != null) {
                                onGPSListener.gpsStatus(true);
                            }
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            int statusCode = ((ApiException) e).getStatusCode();
                            switch (statusCode) {
                                case CommonStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        // Opens the system dialog; the user's choice comes back to
                                        // the activity's onActivityResult with request code
                                        // GPS_REQUEST, not to the listener.
                                        rae.startResolutionForResult(activity, GPS_REQUEST);
                                    } catch (IntentSender.SendIntentException sie) {
                                        e.printStackTrace();
                                    }
                                    break;
                                // The setting cannot be changed from here, so only a long toast is
                                // shown; any other status code falls through the switch with no
                                // message.
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    String errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";

                                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                            }

                        }
                    });

        }

    }

    /**
     * Receives true when GPS is already on or when the settings check succeeded.
     */
    public interface OnGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }

}
