package com.galrotro.watco.activities

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.provider.MediaStore
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.galrotro.watco.R
import com.galrotro.watco.utils.MinMaxTextWatcher
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import java.util.Calendar

class NewInstallationActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var mainDirectory:File
    private lateinit var uriFilePath1: Uri
    private lateinit var uriFilePath2: Uri
    private lateinit var tilAddress:TextInputLayout
    private lateinit var tietAddress:TextInputEditText
    private lateinit var tilWardNo:TextInputLayout
    private lateinit var tietWardNo:TextInputEditText
    private lateinit var rgOHTankProvision:RadioGroup
    private lateinit var tilPVRNo:TextInputLayout
    private lateinit var tietPVRNo:TextInputEditText
    private lateinit var tilDateOfInstallation:TextInputLayout
    private lateinit var tietDateOfInstallation:TextInputEditText
    private lateinit var tilMeterSerialNo:TextInputLayout
    private lateinit var tietMeterSerialNo:TextInputEditText
    private lateinit var rgUnionInstalled:RadioGroup
    private lateinit var rgBallValve:RadioGroup
    private lateinit var rgTwoNoFTAInstalled:RadioGroup
    private lateinit var rgNRVUsed:RadioGroup
    /**
     * Stays 0.0 until the first location callback delivers a fix.
     */
    private var dLatitude = 0.0
    private var dLongitude = 0.0

    /**
     * Whitespace-only input counts as empty. On failure it shows the error, focuses the field and
     * moves the cursor to the end. Valid input clears any earlier error.
     */
    private fun isAddress(): Boolean{
        var isValid = true
        val strAddress = tietAddress.text.toString()
        if(strAddress.trim().isEmpty()){
            tilAddress.error = getString(R.string.invalid)
            tietAddress.requestFocus()
            tietAddress.setSelection(tietAddress.length())
            isValid =false
        }else{
            tilAddress.error = null
        }
        return isValid
    }

    private fun isWardNo(): Boolean{
        var isValid = true
        val strWardNo = tietWardNo.text.toString()
        if(strWardNo.trim().isEmpty()){
            tilWardNo.error = getString(R.string.invalid)
            tietWardNo.requestFocus()
            tietWardNo.setSelection(tietWardNo.length())
            isValid =false
        }else{
            tilWardNo.error = null
        }
        return isValid
    }

    private fun isOHTankProvision(): Boolean{
        var isValid = true
        // With nothing checked, checkedRadioButtonId is -1, findViewById returns null and
        // indexOfChild gives -1. So a negative index means no choice was made. No error text or
        // focus is set for radio groups.
        val rbOHTankProvision = rgOHTankProvision.indexOfChild(findViewById(rgOHTankProvision.checkedRadioButtonId))
        if(rbOHTankProvision < 0){
            isValid =false
        }
        return isValid
    }

    private fun isPVRNo(): Boolean{
        var isValid = true
        val strPVRNo = tietPVRNo.text.toString()
        if(strPVRNo.trim().isEmpty()){
            tilPVRNo.error = getString(R.string.invalid)
            tilPVRNo.requestFocus()
            tietPVRNo.setSelection(tietPVRNo.length())
            isValid =false
        }else{
            tilPVRNo.error = null
        }

        return isValid
    }

    private fun isDateOfInstallation(): Boolean{
        var isValid = true
        val strPVRNo = tietDateOfInstallation.text.toString()
        if(strPVRNo.trim().isEmpty()){
            tilDateOfInstallation.error = getString(R.string.invalid)
            tilDateOfInstallation.requestFocus()
            tietDateOfInstallation.setSelection(tietDateOfInstallation.length())
            isValid =false
        }else{
            tilDateOfInstallation.error = null
        }

        return isValid
    }

    private fun isMeterSerialNo(): Boolean{
        var isValid = true
        val strPVRNo = tietMeterSerialNo.text.toString()
        if(strPVRNo.trim().isEmpty()){
            tilMeterSerialNo.error = getString(R.string.invalid)
            tilMeterSerialNo.requestFocus()
            tietMeterSerialNo.setSelection(tietMeterSerialNo.length())
            isValid =false
        }else{
            tilMeterSerialNo.error = null
        }

        return isValid
    }

    private fun isUnionInstalled(): Boolean {
        var isValid = true
        val rbUnionInstalled = rgUnionInstalled.indexOfChild(findViewById(rgUnionInstalled.checkedRadioButtonId))
        if(rbUnionInstalled < 0){
            isValid =false
        }
        return isValid
    }

    private fun isBallValve(): Boolean {
        var isValid = true
        val rbBallValve = rgBallValve.indexOfChild(findViewById(rgBallValve.checkedRadioButtonId))
        if(rbBallValve < 0){
            isValid =false
        }
        return isValid
    }

    private fun isTwoNoFTAInstalled(): Boolean {
        var isValid = true
        val rbTwoNoFTA = rgTwoNoFTAInstalled.indexOfChild(findViewById(rgTwoNoFTAInstalled.checkedRadioButtonId))
        if(rbTwoNoFTA < 0){
            isValid =false
        }
        return isValid
    }

    private fun isNRVUsed(): Boolean {
        var isValid = true
        val rbNRV = rgNRVUsed.indexOfChild(findViewById(rgNRVUsed.checkedRadioButtonId))
        if(rbNRV < 0){
            isValid =false
        }
        return isValid
    }

    /**
     * Clamps typed whole numbers into min..max. With min 1 and max 100, typing "250" becomes "100"
     * and shows a toast. Calling setText here fires this watcher again, but the clamped value is
     * then in range, so it stops after one extra pass. Empty or non-numeric text, including a lone
     * "-", only shows the minimum toast and leaves the text unchanged.
     */
    private fun limitEditText(et: EditText, min: Int, max: Int) {
        et.addTextChangedListener(object : MinMaxTextWatcher(min, max) {
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                try {
                    val value = text.toInt()
                    if (value < min) {
                        et.setText(min.toString())
                        Toast.makeText(
                            applicationContext, "Minimum allowed number is $min",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (value > max) {
                        et.setText("$max")
                        Toast.makeText(
                            applicationContext, "Maximum allowed number is $max",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: NumberFormatException) {
                    Toast.makeText(
                        applicationContext, "Minimum allowed number is $min",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count:
            Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before:
            Int, count: Int) {
            }
        })
    }
    /**
     * Names the file by the current time in milliseconds, e.g. "IMG_" plus the millis plus ".jpg".
     * mainDirectory must be set before this runs; otherwise the access throws, the catch drops it
     * and no camera opens.
     */
    private fun takePhotoProof1(){
        try {
            val sdf = Calendar.getInstance()
            val filePhoto1Name =  "IMG_"+ sdf.timeInMillis+".jpg"
            uriFilePath1 = Uri.fromFile(File(mainDirectory, filePhoto1Name))
            val intentPictureTaker1 = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intentPictureTaker1.putExtra(MediaStore.EXTRA_OUTPUT, uriFilePath1 )
            // Request code 3 marks the first proof photo, and 4 marks the second, so results can
            // be told apart.
            startActivityForResult(intentPictureTaker1,3)
        }catch (e: Exception){
        }
    }

    private fun takePhotoProof2(){
        try {
            val sdf = Calendar.getInstance()
            val filePhoto2Name =  "IMG_"+ sdf.timeInMillis+".jpg"
            uriFilePath2 = Uri.fromFile(File(mainDirectory, filePhoto2Name))
            val intentPictureTaker2 = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intentPictureTaker2.putExtra(MediaStore.EXTRA_OUTPUT, uriFilePath2 )
            startActivityForResult(intentPictureTaker2,4)
        }catch (e: Exception){
        }
    }

    /**
     * Asks for high-accuracy fixes about every 10 s (10000 ms), accepting them as often as every 5
     * s (5000 ms).
     */
    private fun getLocation(){
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000

        val locationCallback: LocationCallback = object: LocationCallback(){

            override fun onLocationResult(locationResult: LocationResult) {
                val location: List<Location> = locationResult.locations
                // Every non-null fix in the batch overwrites the previous one, so the last one in
                // the list is kept.
                for(item: Location? in location){
                    if (item != null) {
                        dLatitude = item.latitude
                        dLongitude = item.longitude
                    }
                }
            }
        }

        // With a null Looper, callbacks go to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread.
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(locationRequest,locationCallback, null)

    }

}
