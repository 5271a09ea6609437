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
 * Form for a meter replacement installation. showPreview copies every field into an intent for
 * PreviewActivity. Unselected radio groups become the not-available text.
 */
class ReplacementActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var imgSignExecutive: ImageView
    private lateinit var imgSignCustomer: ImageView
    private lateinit var tietPlotOwner: TextInputEditText
    private lateinit var tietParentRelation: TextInputEditText
    private lateinit var tietAddress: TextInputEditText
    private lateinit var tietNoAndLocOfPlot: TextInputEditText
    private lateinit var tietHoldingNoOfBuilding: TextInputEditText
    private lateinit var tietWardNo: TextInputEditText
    private lateinit var tietCategoryOfBuilding: TextInputEditText
    private lateinit var tietMobileNumber: TextInputEditText
    private lateinit var tietAadhaarNo: TextInputEditText
    private lateinit var tietOptionalConNo: TextInputEditText
    private lateinit var tietPresentConnection: TextInputEditText
    private lateinit var tietPresentConnectionType: TextInputEditText
    private lateinit var rgOHTankProvision: RadioGroup
    private lateinit var tietExistingMeterNo: TextInputEditText
    private lateinit var tietReasonOfRemoval: TextInputEditText
    private lateinit var tietDateOfReplacement: TextInputEditText
    private lateinit var tietPVRNo: TextInputEditText
    private lateinit var tietReadingOfOldMeter: TextInputEditText
    private lateinit var tietMeterSerialNo: TextInputEditText
    private lateinit var tietMeterMake: TextInputEditText
    private lateinit var tietSize: TextInputEditText
    private lateinit var tietUPVCPipeLength: TextInputEditText
    private lateinit var rgUnionInstalled: RadioGroup
    private lateinit var rgBallValve: RadioGroup
    private lateinit var rgTwoNoFTAInstalled: RadioGroup
    private lateinit var rgNRVUsed: RadioGroup
    private lateinit var tietRemark: TextInputEditText

    private lateinit var tietDivision: TextInputEditText
    lateinit var tietSubDivision: TextInputEditText
    private lateinit var tietSection: TextInputEditText
    private lateinit var tietConsumerNumber: TextInputEditText
    /**
     * Both stay 0.0 until a location is assigned, and are sent as text.
     */
    private var dLatitude: Double = 0.0
    private var dLongitude: Double = 0.0

    /**
     * These hold the two captured images. Only their file paths go to the preview.
     */
    private lateinit var uriFilePath1: Uri
    private lateinit var uriFilePath2: Uri

    // Builds the preview intent carrying the meter replacement installation details
    // and the captured image paths.
    private fun showPreview(): Intent {
        val preview = Intent(applicationContext, PreviewActivity::class.java)
        imgSignExecutive.buildDrawingCache()
        imgSignCustomer.buildDrawingCache()

        // No locale is passed, so the MMM month abbreviation follows the device's default locale.
        // The stamp is the day the preview is built, not the replacement date entered below.
        val sdf = SimpleDateFormat("dd-MMM-yyyy")
        val currentDate = sdf.format(Date())
        // Each key is taken from DATA_METER_REPLACEMENT_INSTALLATION by position, 0 to 33.
        // Reordering fields or that array changes which value the preview reads under each key.
        preview.putExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[0], currentDate.toString())
        preview.putExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[1], tietDivision.text.toString())
        preview.putExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[2], tietSubDivision.text.toString())
        preview.putExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[3], tietSection.text.toString())
        preview.putExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[4], tietConsumerNumber.text.toString())
        preview.putExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[5], tietPlotOwner.text.toString())
        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[6], tietParentRelation.text.toString()
        )
        preview.putExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[7], tietAddress.text.toString())
        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[8], tietNoAndLocOfPlot.text.toString()
        )
        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[9], tietHoldingNoOfBuilding.text.toString()
        )
        preview.putExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[10], tietWardNo.text.toString())
        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[11], tietCategoryOfBuilding.text.toString()
        )
        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[12], tietMobileNumber.text.toString()
        )
        preview.putExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[13], tietAadhaarNo.text.toString())
        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[14], tietOptionalConNo.text.toString()
        )
        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[15], tietPresentConnection.text.toString()
        )
        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[16], tietPresentConnectionType.text.toString()
        )
        // checkedRadioButtonId is -1 when nothing is selected, findViewById then gives null, and
        // indexOfChild(null) is -1, so this branch means "no choice made" and stores the
        // not-available text instead. The same check guards the other four radio groups.
        if (rgOHTankProvision.indexOfChild(findViewById(rgOHTankProvision.checkedRadioButtonId)) == -1) {
            preview.putExtra(
                Values.DATA_METER_REPLACEMENT_INSTALLATION[17], getString(R.string.not_available)
            )
        } else {
            // Every child of these groups must be a MaterialRadioButton, or this cast throws. The
            // extra then holds the button's CharSequence text, while the unselected branch stores
            // a String.
            val snRadioBtn: MaterialRadioButton =
                findViewById(rgOHTankProvision.checkedRadioButtonId)
            preview.putExtra(
                Values.DATA_METER_REPLACEMENT_INSTALLATION[17], snRadioBtn.text
            )
        }
        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[18], tietExistingMeterNo.text.toString()
        )
        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[19], tietReasonOfRemoval.text.toString()
        )
        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[20], tietDateOfReplacement.text.toString()
        )
        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[21], tietPVRNo.text.toString()
        )
        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[22], tietReadingOfOldMeter.text.toString()
        )
        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[23], tietMeterSerialNo.text.toString()
        )
        preview.putExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[24], tietMeterMake.text.toString())
        preview.putExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[25], tietSize.text.toString())
        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[26], tietUPVCPipeLength.text.toString()
        )
        if (rgUnionInstalled.indexOfChild(findViewById(rgUnionInstalled.checkedRadioButtonId)) == -1) {
            preview.putExtra(
                Values.DATA_METER_REPLACEMENT_INSTALLATION[27], getString(R.string.not_available)
            )
        } else {
            val uRadioBtn: MaterialRadioButton = findViewById(rgUnionInstalled.checkedRadioButtonId)
            preview.putExtra(
                Values.DATA_METER_REPLACEMENT_INSTALLATION[27], uRadioBtn.text
            )
        }
        if (rgBallValve.indexOfChild(findViewById(rgBallValve.checkedRadioButtonId)) == -1) {
            preview.putExtra(
                Values.DATA_METER_REPLACEMENT_INSTALLATION[28], getString(R.string.not_available)
            )
        } else {
            val bRadioBtn: MaterialRadioButton = findViewById(rgBallValve.checkedRadioButtonId)
            preview.putExtra(
                Values.DATA_METER_REPLACEMENT_INSTALLATION[28], bRadioBtn.text
            )
        }
        if (rgTwoNoFTAInstalled.indexOfChild(findViewById(rgTwoNoFTAInstalled.checkedRadioButtonId)) == -1) {
            preview.putExtra(
                Values.DATA_METER_REPLACEMENT_INSTALLATION[29], getString(R.string.not_available)
            )
        } else {
            val fRadioBtn: MaterialRadioButton =
                findViewById(rgTwoNoFTAInstalled.checkedRadioButtonId)
            preview.putExtra(
                Values.DATA_METER_REPLACEMENT_INSTALLATION[29], fRadioBtn.text
            )
        }
        if (rgNRVUsed.indexOfChild(findViewById(rgNRVUsed.checkedRadioButtonId)) == -1) {
            preview.putExtra(
                Values.DATA_METER_REPLACEMENT_INSTALLATION[30], getString(R.string.not_available)
            )
        } else {
            val nRadioBtn: MaterialRadioButton = findViewById(rgNRVUsed.checkedRadioButtonId)
            preview.putExtra(
                Values.DATA_METER_REPLACEMENT_INSTALLATION[30], nRadioBtn.text
            )
        }

        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[31], tietRemark.text.toString()
        )
        // Latitude and longitude start at 0.0, so the preview receives "0.0" when no location was
        // recorded.
        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[32], dLatitude.toString()
        )
        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[33], dLongitude.toString()
        )

        // This marker tells PreviewActivity which key set the extras use.
        preview.putExtra("DATA_SET_TYPE", "METER_REPLACEMENT_INSTALLATION")
        // Both URIs are lateinit, so they must be assigned before the preview is built, or this
        // throws UninitializedPropertyAccessException. Only the path string is passed, and
        // Uri.path can be null.
        preview.putExtra("IMAGE_FILE_PATH_1", uriFilePath1.path)
        preview.putExtra("IMAGE_FILE_PATH_2", uriFilePath2.path)
        return preview
    }
}
