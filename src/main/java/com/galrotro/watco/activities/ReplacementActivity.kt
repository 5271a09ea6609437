package com.galrotro.watco.activities

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.card.MaterialCardView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import java.util.Calendar

/**
 * As a View.OnClickListener, this activity receives clicks from every view that registers it
 * through one onClick(View), so that method has to tell the sources apart by the view it is given.
 */
class ReplacementActivity : AppCompatActivity(), View.OnClickListener {
    //Input fields
    private lateinit var tietSection: TextInputEditText
    /**
     * Reading any lateinit field here before it is assigned throws
     * UninitializedPropertyAccessException. The nullable layout, group, image and view fields
     * below instead read as null until they are bound.
     */
    private lateinit var tietSize: TextInputEditText
    private lateinit var tietAadhaarNo: TextInputEditText
    private lateinit var tietAddress: TextInputEditText
    private lateinit var tietCategoryOfBuilding: TextInputEditText
    private lateinit var tietConsumerNumber: TextInputEditText
    private lateinit var tietDateOfReplacement: TextInputEditText
    private lateinit var tietDivision: TextInputEditText
    private lateinit var tietExistingMeterNo: TextInputEditText
    private lateinit var tietHoldingNoOfBuilding: TextInputEditText
    private lateinit var tietMeterMake: TextInputEditText
    private lateinit var tietMeterSerialNo: TextInputEditText
    private lateinit var tietMobileNumber: TextInputEditText
    private lateinit var tietNoAndLocOfPlot: TextInputEditText
    private lateinit var tietOptionalConNo: TextInputEditText
    private lateinit var tietPVRNo: TextInputEditText
    private lateinit var tietParentRelation: TextInputEditText
    private lateinit var tietPlotOwner: TextInputEditText
    private lateinit var tietPresentConnection: TextInputEditText
    private lateinit var tietPresentConnectionType: TextInputEditText
    private lateinit var tietReadingOfOldMeter: TextInputEditText
    private lateinit var tietReasonOfRemoval: TextInputEditText
    private lateinit var tietRemark: TextInputEditText
    private lateinit var tietWardNo: TextInputEditText
    private lateinit var tietSubDivision: TextInputEditText
    private lateinit var tietUPVCPipeLength: TextInputEditText

    //Input layouts
    private var tilSection: TextInputLayout? = null
    private var tilSize: TextInputLayout? = null
    private var tilAadhaarNo: TextInputLayout? = null
    private var tilAddress: TextInputLayout? = null
    private var tilCategoryOfBuilding: TextInputLayout? = null
    private var tilConsumerNumber: TextInputLayout? = null
    private var tilDateOfReplacement: TextInputLayout? = null
    private var tilDivision: TextInputLayout? = null
    private var tilExistingMeterNo: TextInputLayout? = null
    private var tilHoldingNoOfBuilding: TextInputLayout? = null
    private var tilMeterMake: TextInputLayout? = null
    private var tilMeterSerialNo: TextInputLayout? = null
    private var tilMobileNumber: TextInputLayout? = null
    private var tilOptionalConNo: TextInputLayout? = null
    private var tilPVRNo: TextInputLayout? = null
    private var tilParentRelation: TextInputLayout? = null
    private var tilPlotOwner: TextInputLayout? = null
    private var tilPresentConnection: TextInputLayout? = null
    private var tilPresentConnectionType: TextInputLayout? = null
    private var tilReadingOfOldMeter: TextInputLayout? = null
    private var tilReasonOfRemoval: TextInputLayout? = null
    private var tilWardNo: TextInputLayout? = null
    private var tilSubDivision: TextInputLayout? = null
    private var tilUPVCPipeLength: TextInputLayout? = null

    //Radio Group
    private var rgNRVUsed: RadioGroup? = null
    private var rgBallValve: RadioGroup? = null
    private var rgTwoNoFTAInstalled: RadioGroup? = null
    private var rgUnionInstalled: RadioGroup? = null
    private var rgOHTankProvision: RadioGroup? = null
    /**
     * These buttons are lateinit while the RadioGroup fields above are nullable. Code touching the
     * groups needs safe calls, and code touching the buttons needs them bound first.
     */
    private lateinit var rbBallValveNo: MaterialRadioButton
    private lateinit var rbBallValveYes: MaterialRadioButton
    private lateinit var rbNRVUsedNo: MaterialRadioButton
    private lateinit var rbNRVUsedYes: MaterialRadioButton
    private lateinit var rbTwoNoFTAInstalledNo: MaterialRadioButton
    private lateinit var rbTwoNoFTAInstalledYes: MaterialRadioButton
    private lateinit var rbUnionInstalledNo: MaterialRadioButton
    private lateinit var rbUnionInstalledYes: MaterialRadioButton
    private lateinit var rbOHTankProvisionNo: MaterialRadioButton
    private lateinit var rbOHTankProvisionYes: MaterialRadioButton
    private lateinit var tvBallValveTitle: TextView
    private lateinit var tvNRVUsedTitle: TextView
    private lateinit var tvTwoNoFTAInstalledTitle: TextView
    private lateinit var tvUnionInstalledTitle: TextView
    private lateinit var tvOHTankProvisionTitle: TextView

    //ImageViews
    private var imgPhotoProof1: ImageView? = null
    private var imgPhotoProof2: ImageView? = null
    private var imgSignCustomer: ImageView? = null
    private var imgSignExecutive: ImageView? = null
    private var mcvPhotoProof1: MaterialCardView? = null
    private var mcvPhotoProof2: MaterialCardView? = null

    //Views
    private var viewConsumerDetails: View? = null
    private var viewConnectionDetails: View? = null
    private var viewLocationDetails: View? = null
    private var viewMeterReplacementDetails: View? = null
    private var viewSignatureDetails: View? = null

    //Latitude - Longitude
    private var dLatitude = 0.0
    /**
     * Both coordinates start at 0.0, which is also a real position. A value never set cannot be
     * told apart from a reading of exactly zero latitude or longitude.
     */
    private var dLongitude = 0.0

    //Date-Time Related
    private val mCalendar: Calendar = Calendar.getInstance()

    //File and Uri's
    private var uriFilePath1: Uri? = null
    private var uriFilePath2: Uri? = null
    /**
     * This starts as an empty string rather than null, so a check for an unset name has to test
     * for emptiness.
     */
    private var fileName = ""
    /**
     * This stays null until assigned, so any File built under it needs a null check first.
     */
    private var mainDirectory: File? = null

}
