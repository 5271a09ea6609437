package com.galrotro.watco.activities

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.galrotro.watco.R
import com.galrotro.watco.utils.finals.Values
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textfield.TextInputEditText
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Form screen whose field and radio-group values are packed into extras for PreviewActivity.
 */
class NewInstallationActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var tietSubDivision: TextInputEditText
    private lateinit var tietDivision: TextInputEditText
    private lateinit var tietSection: TextInputEditText
    private lateinit var tietConsumerNumber: TextInputEditText
    private lateinit var tietOptionalConNo: TextInputEditText
    private lateinit var tietPlotOwner: TextInputEditText
    private lateinit var tietParentRelation: TextInputEditText
    private lateinit var tietMobileNumber: TextInputEditText
    private lateinit var tietNoAndLocOfPlot: TextInputEditText
    private lateinit var tietHoldingNoOfBuilding: TextInputEditText
    private lateinit var tietWardNo: TextInputEditText
    private lateinit var tietAddress: TextInputEditText
    private lateinit var tietCategoryOfBuilding: TextInputEditText
    private lateinit var tietAadhaarNo: TextInputEditText
    private lateinit var tietPresentConnection: TextInputEditText
    private lateinit var tietPresentConnectionType: TextInputEditText
    private lateinit var tietDateOfInstallation: TextInputEditText
    private lateinit var tietPVRNo: TextInputEditText
    private lateinit var tietMeterMake: TextInputEditText
    private lateinit var tietSize: TextInputEditText
    private lateinit var tietMeterSerialNo: TextInputEditText
    private lateinit var tietReading: TextInputEditText
    private lateinit var tietUPVCPipeLength: TextInputEditText
    private lateinit var tietRemark: TextInputEditText

    private lateinit var rgOHTankProvision: RadioGroup
    private lateinit var rgUnionInstalled: RadioGroup
    private lateinit var rgBallValve: RadioGroup
    private lateinit var rgTwoNoFTAInstalled: RadioGroup
    private lateinit var rgNRVUsed: RadioGroup

    private lateinit var uriFilePath1: Uri
    private lateinit var uriFilePath2: Uri

    private lateinit var imgSignExecutive: ImageView
    private lateinit var imgSignCustomer: ImageView
    /**
     * Zero stands for "no fix yet" and is passed on as is.
     */
    private var dLatitude: Double = 0.0
    private var dLongitude: Double = 0.0

    // Gathers the entered form values, the location and the image file paths
    // into an Intent for the preview screen.
    private fun showPreview(): Intent {
        // The Intent is only built and returned here; the caller decides when to start it.
        val i = Intent(applicationContext, PreviewActivity::class.java)

        imgSignExecutive.buildDrawingCache()
        imgSignCustomer.buildDrawingCache()

        // Index 0 is stamped with the current date, not the entered installation date, which goes
        // to index 18. The month abbreviation follows the device's default locale.
        i.putExtra(
            Values.DATA_NEW_INSTALLATION[0],
            SimpleDateFormat("dd-MMM-yyyy").format(Date()).toString()
        )
        // Each value is tied to its key by its index in Values.DATA_NEW_INSTALLATION, not by the
        // order of these calls. Division takes index 1 and sub-division index 2.
        i.putExtra(Values.DATA_NEW_INSTALLATION[1], tietDivision.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[2], tietSubDivision.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[3], tietSection.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[4], tietConsumerNumber.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[5], tietPlotOwner.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[6], tietParentRelation.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[7], tietAddress.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[8], tietNoAndLocOfPlot.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[9], tietHoldingNoOfBuilding.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[10], tietWardNo.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[11], tietCategoryOfBuilding.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[12], tietMobileNumber.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[13], tietAadhaarNo.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[14], tietOptionalConNo.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[15], tietPresentConnection.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[16], tietPresentConnectionType.text.toString())

        // checkedRadioButtonId is -1 when nothing is checked, so findViewById returns null and
        // indexOfChild gives -1. A checked button that is not a direct child of the group also
        // gives -1. Either way the "not available" string is sent in place of a choice.
        if (rgOHTankProvision.indexOfChild(findViewById(rgOHTankProvision.checkedRadioButtonId)) == -1) {
            i.putExtra(
                Values.DATA_NEW_INSTALLATION[17],
                getString(R.string.not_available)
            )
        } else {
            // The cast throws ClassCastException if the checked view is not a MaterialRadioButton.
            val singleRadioButton =
                findViewById<View>(rgOHTankProvision.checkedRadioButtonId) as MaterialRadioButton
            // This extra holds the button's CharSequence text rather than a String, so the reader
            // must fetch it with a matching type.
            i.putExtra(Values.DATA_NEW_INSTALLATION[17], singleRadioButton.text)
        }

        i.putExtra(Values.DATA_NEW_INSTALLATION[18], tietDateOfInstallation.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[19], tietPVRNo.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[20], tietMeterMake.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[21], tietSize.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[22], tietMeterSerialNo.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[23], tietReading.text.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[24], tietUPVCPipeLength.text.toString())

        if (rgUnionInstalled.indexOfChild(findViewById(rgUnionInstalled.checkedRadioButtonId)) == -1) {
            i.putExtra(
                Values.DATA_NEW_INSTALLATION[25],
                getString(R.string.not_available)
            )
        } else {
            val singleRadioButton =
                findViewById<View>(rgUnionInstalled.checkedRadioButtonId) as MaterialRadioButton
            i.putExtra(Values.DATA_NEW_INSTALLATION[25], singleRadioButton.text)
        }

        if (rgBallValve.indexOfChild(findViewById(rgBallValve.checkedRadioButtonId)) == -1) {
            i.putExtra(
                Values.DATA_NEW_INSTALLATION[26],
                getString(R.string.not_available)
            )
        } else {
            val singleRadioButton =
                findViewById<View>(rgBallValve.checkedRadioButtonId) as MaterialRadioButton
            i.putExtra(Values.DATA_NEW_INSTALLATION[26], singleRadioButton.text)
        }

        if (rgTwoNoFTAInstalled.indexOfChild(findViewById(rgTwoNoFTAInstalled.checkedRadioButtonId)) == -1) {
            i.putExtra(
                Values.DATA_NEW_INSTALLATION[27],
                getString(R.string.not_available)
            )
        } else {
            val singleRadioButton =
                findViewById<View>(rgTwoNoFTAInstalled.checkedRadioButtonId) as MaterialRadioButton
            i.putExtra(Values.DATA_NEW_INSTALLATION[27], singleRadioButton.text)
        }

        if (rgNRVUsed.indexOfChild(findViewById(rgNRVUsed.checkedRadioButtonId)) == -1) {
            i.putExtra(
                Values.DATA_NEW_INSTALLATION[28],
                getString(R.string.not_available)
            )
        } else {
            val singleRadioButton =
                findViewById<View>(rgNRVUsed.checkedRadioButtonId) as MaterialRadioButton
            i.putExtra(Values.DATA_NEW_INSTALLATION[28], singleRadioButton.text)
        }

        i.putExtra(Values.DATA_NEW_INSTALLATION[29], tietRemark.text.toString())
        // Latitude and longitude stay 0.0 until set, so an unset location is sent as "0.0".
        i.putExtra(Values.DATA_NEW_INSTALLATION[30], dLatitude.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[31], dLongitude.toString())
        // These literal keys sit outside the Values array and tag the payload as a
        // new-installation data set.
        i.putExtra("DATA_SET_TYPE", "NEW_INSTALLATION")
        // Both file URIs are lateinit, so this throws UninitializedPropertyAccessException if
        // either is still unassigned. Uri.path may also be null.
        i.putExtra("IMAGE_FILE_PATH_1", uriFilePath1.path)
        i.putExtra("IMAGE_FILE_PATH_2", uriFilePath2.path)

        return i
    }

}
