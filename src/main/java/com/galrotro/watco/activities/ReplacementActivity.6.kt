package com.galrotro.watco.activities

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.galrotro.watco.R
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import java.util.Calendar

class ReplacementActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var tietWardNo: TextInputEditText
    private lateinit var tietPresentConnection: TextInputEditText
    private lateinit var tietDateOfReplacement: TextInputEditText
    private lateinit var tietPVRNo: TextInputEditText
    private lateinit var tietExistingMeterNo: TextInputEditText
    private lateinit var tietMeterSerialNo: TextInputEditText

    private lateinit var tilWardNo: TextInputLayout
    private lateinit var tilPresentConnection: TextInputLayout
    private lateinit var tilDateOfReplacement: TextInputLayout
    private lateinit var tilPVRNo: TextInputLayout
    private lateinit var tilExistingMeterNo: TextInputLayout
    private lateinit var tilMeterSerialNo: TextInputLayout

    private lateinit var rgOHTankProvision: RadioGroup
    private lateinit var rgTwoNoFTAInstalled: RadioGroup
    private lateinit var rgUnionInstalled: RadioGroup
    private lateinit var rgBallValve: RadioGroup
    private lateinit var rgNRVUsed: RadioGroup

    /**
     * Both stay 0.0 until the first location fix arrives.
     */
    private var dLatitude: Double = 0.0
    private var dLongitude: Double = 0.0

    private lateinit var mainDirectory: File
    private lateinit var uriFilePath1: Uri
    private lateinit var uriFilePath2: Uri

    /**
     * Returns false and shows the error on its layout; a later valid check clears the error.
     */
    private fun isWardNo(): Boolean {
        // Trimming makes whitespace-only input fail. On failure the field is focused and the
        // cursor moved to the end so the user can type straight away.
        return if (tietWardNo.text.toString().trim().isEmpty()) {
            tilWardNo.error = getString(R.string.invalid)
            tietWardNo.requestFocus()
            tietWardNo.setSelection(tietWardNo.length())
            false
        } else {
            tilWardNo.error = null
            true
        }
    }

    private fun isPresentConnection(): Boolean {
        return if (tietPresentConnection.text.toString().trim().isEmpty()) {
            tilPresentConnection.error = getString(R.string.invalid)
            tietPresentConnection.requestFocus()
            tietPresentConnection.setSelection(tietPresentConnection.length())
            false
        } else {
            tilPresentConnection.error = null
            true
        }
    }

    private fun isOHTankProvision(): Boolean {
        // No checked button gives checkedRadioButtonId -1, findViewById returns null and
        // indexOfChild gives -1, so this is true only when the checked button is a direct child of
        // this group.
        return (rgOHTankProvision.indexOfChild(findViewById(rgOHTankProvision.checkedRadioButtonId)) > -1)
    }

    private fun isDateOfReplacement(): Boolean {
        return if (tietDateOfReplacement.text.toString().trim().isEmpty()) {
            tilDateOfReplacement.error = getString(R.string.invalid)
            tilDateOfReplacement.requestFocus()
            tietDateOfReplacement.setSelection(tietDateOfReplacement.length())
            false
        } else {
            tilDateOfReplacement.error = null
            true
        }
    }

    private fun isPVRNo(): Boolean {
        return if (tietPVRNo.text.toString().trim().isEmpty()) {
            tilPVRNo.error = getString(R.string.invalid)
            tilPVRNo.requestFocus()
            tietPVRNo.setSelection(tietPVRNo.length())
            false
        } else {
            tilPVRNo.error = null
            true
        }
    }

    private fun isOldMeterSerialNo(): Boolean {
        return if (tietExistingMeterNo.text.toString().trim().isEmpty()) {
            tilExistingMeterNo.error = getString(R.string.invalid)
            tilExistingMeterNo.requestFocus()
            tietExistingMeterNo.setSelection(tietExistingMeterNo.length())
            false
        } else {
            tilExistingMeterNo.error = null
            true
        }
    }

    private fun isMeterSerialNo(): Boolean {
        return if (tietMeterSerialNo.text.toString().trim().isEmpty()) {
            tilMeterSerialNo.error = getString(R.string.invalid)
            tilMeterSerialNo.requestFocus()
            tietMeterSerialNo.setSelection(tietMeterSerialNo.length())
            false
        } else {
            tilMeterSerialNo.error = null
            true
        }
    }

    private fun isUnionInstalled(): Boolean {
        return (rgUnionInstalled.indexOfChild(findViewById(rgUnionInstalled.checkedRadioButtonId)) > -1)
    }

    private fun isBallValve(): Boolean {
        return (rgBallValve.indexOfChild(findViewById(rgBallValve.checkedRadioButtonId)) > -1)
    }

    private fun isTwoNoFTAInstalled(): Boolean {
        return (rgTwoNoFTAInstalled.indexOfChild(findViewById(rgTwoNoFTAInstalled.checkedRadioButtonId)) > -1)
    }

    private fun isNRVUsed(): Boolean {
        return (rgNRVUsed.indexOfChild(findViewById(rgNRVUsed.checkedRadioButtonId)) > -1)
    }

    private fun takePhotoProof1() {
        try {
            val calendar = Calendar.getInstance()
            // The name uses the current time in milliseconds, e.g. IMG_1700000000000.jpg, so each
            // capture gets a new file.
            uriFilePath1 = Uri.fromFile(File(mainDirectory, "IMG_" + calendar.timeInMillis + ".jpg"))
            val intentCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The camera writes the full image to this Uri, and the Uri is kept in a field so the
            // file can be found once the capture returns.
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriFilePath1)
            // Request code 3 marks the result as proof 1; takePhotoProof2 uses 4.
            startActivityForResult(intentCamera, 3)
        } catch (ignored: Exception) {
        }
    }

    private fun takePhotoProof2() {
        try {
            val calendar = Calendar.getInstance()
            uriFilePath2 = Uri.fromFile(File(mainDirectory, "IMG_" + calendar.timeInMillis + ".jpg"))
            val intentCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriFilePath2)
            startActivityForResult(intentCamera, 4)
        } catch (ignored: Exception) {
        }
    }

    /**
     * High-accuracy updates about every 10 s (10000 ms), accepted as often as every 5 s (5000 ms).
     */
    private fun getLocation() {
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000

        val locationCallback: LocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // A batch may hold several fixes; each non-null one overwrites the last, so the
                // newest in the batch wins.
                for (location in locationResult.locations) {
                    if (location != null) {
                        dLatitude = location.latitude
                        dLongitude = location.longitude
                    }
                }
            }
        }

        // A null Looper delivers callbacks on the calling thread's looper, so this must be called
        // from a thread that has one, such as the main thread.
        LocationServices.getFusedLocationProviderClient(this)
            .requestLocationUpdates(locationRequest, locationCallback, null)
    }

}
