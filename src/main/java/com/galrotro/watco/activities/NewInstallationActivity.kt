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
 * Implements View.OnClickListener itself, so the activity can be passed as the click listener for
 * its own views.
 */
class NewInstallationActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Both photo URIs stay null until one is assigned, so readers must handle null.
     */
    private var uriFilePath1: Uri? = null
    private var uriFilePath2: Uri? = null
    private var viewLocationDetails: View? = null
    private var viewConnectionDetails: View? = null
    private var viewSignatureDetails: View? = null
    private var viewNewMeterDetails: View? = null


    /**
     * Calendar.getInstance() takes the current time in the default time zone and locale once, when
     * the activity object is created; it keeps that time until changed.
     */
    private val mCalendar: Calendar = Calendar.getInstance()

    // UI elements: common
    private var mcvPhotoProof1: MaterialCardView? = null
    private var mcvPhotoProof2: MaterialCardView? = null
    private var imgPhotoProof1: ImageView? = null
    private var imgPhotoProof2: ImageView? = null
    private var imgSignExecutive: ImageView? = null
    private var imgSignCustomer: ImageView? = null

    private var viewConsumerDetails: View? = null
    /**
     * Reading a lateinit field before it is assigned throws UninitializedPropertyAccessException,
     * so these must be bound before any listener or helper reads them; the nullable fields below
     * instead read as null until set.
     */
    private lateinit var tietAadhaarNo: TextInputEditText
    private lateinit var tietConsumerNumber: TextInputEditText
    private lateinit var tietOptionalConNo: TextInputEditText
    private lateinit var tietPlotOwner: TextInputEditText
    private lateinit var tietParentRelation: TextInputEditText
    private lateinit var tietAddress: TextInputEditText
    private lateinit var tietCategoryOfBuilding: TextInputEditText
    private lateinit var tietHoldingNoOfBuilding: TextInputEditText
    private lateinit var tietWardNo: TextInputEditText
    private lateinit var tietNoAndLocOfPlot: TextInputEditText
    private var tilAadhaarNo: TextInputLayout? = null
    private var tilConsumerNumber: TextInputLayout? = null
    private var tilOptionalConNo: TextInputLayout? = null
    private var tilPlotOwner: TextInputLayout? = null
    private var tilParentRelation: TextInputLayout? = null
    private var tilAddress: TextInputLayout? = null
    private var tilCategoryOfBuilding: TextInputLayout? = null
    private var tilHoldingNoOfBuilding: TextInputLayout? = null
    private var tilWardNo: TextInputLayout? = null
    private var tilMeterMake: TextInputLayout? = null
    private var tilSection: TextInputLayout? = null
    private var tilSubDivision: TextInputLayout? = null
    private var tilDivision: TextInputLayout? = null
    private var tilMeterSerialNo: TextInputLayout? = null
    private var tilSize: TextInputLayout? = null
    private var tilReading: TextInputLayout? = null
    private var tilPresentConnection: TextInputLayout? = null
    private var tilPresentConnectionType: TextInputLayout? = null
    private var tilUPVCPipeLength: TextInputLayout? = null
    private var tilPVRNo: TextInputLayout? = null
    private var tilMobileNumber: TextInputLayout? = null
    private var tilDateOfInstallation: TextInputLayout? = null
    private lateinit var tietMeterMake: TextInputEditText
    private lateinit var tietSection: TextInputEditText
    /**
     * Internal rather than private, so code elsewhere in the same module can reach it; the
     * lateinit rule above applies to those callers too.
     */
    internal lateinit var tietSubDivision: TextInputEditText
    private var tietDivision: TextInputEditText? = null
    private var tietRemark: TextInputEditText? = null
    private lateinit var tietMeterSerialNo: TextInputEditText
    private lateinit var tietSize: TextInputEditText
    private var tietReading: TextInputEditText? = null
    private var tietPresentConnection: TextInputEditText? = null
    private var tietPresentConnectionType: TextInputEditText? = null
    private var tietUPVCPipeLength: TextInputEditText? = null
    private var tietPVRNo: TextInputEditText? = null
    private lateinit var tietMobileNumber: TextInputEditText
    private var tietDateOfInstallation: TextInputEditText? = null

    private lateinit var tvBallValveTitle: TextView
    private lateinit var tvNRVUsedTitle: TextView
    private lateinit var tvTwoNoFTAInstalledTitle: TextView
    private lateinit var tvUnionInstalledTitle: TextView
    private lateinit var tvOHTankProvisionTitle: TextView
    private var rgBallValve: RadioGroup? = null
    private var rgNRVUsed: RadioGroup? = null
    private var rgTwoNoFTAInstalled: RadioGroup? = null
    private var rgUnionInstalled: RadioGroup? = null
    private var rgOHTankProvision: RadioGroup? = null
    private lateinit var rbBallValveYes: MaterialRadioButton
    private lateinit var rbBallValveNo: MaterialRadioButton
    private lateinit var rbNRVUsedYes: MaterialRadioButton
    private lateinit var rbNRVUsedNo: MaterialRadioButton
    private lateinit var rbTwoNoFTAInstalledYes: MaterialRadioButton
    private lateinit var rbTwoNoFTAInstalledNo: MaterialRadioButton
    private lateinit var rbUnionInstalledYes: MaterialRadioButton
    private lateinit var rbUnionInstalledNo: MaterialRadioButton
    private lateinit var rbOHTankProvisionYes: MaterialRadioButton
    private lateinit var rbOHTankProvisionNo: MaterialRadioButton

    // for storing location
    private var dLatitude: Double = 0.0
    /**
     * Both coordinates stay 0.0 until a position is stored, so an unset pair cannot be told apart
     * from a real position at 0,0.
     */
    private var dLongitude: Double = 0.0

    private var mainDirectory: File? = null
    internal var fileName = ""
}
