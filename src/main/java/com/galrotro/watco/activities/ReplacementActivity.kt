/*
 * Runs a five-step meter replacement form whose sections are separate views; each Next button
 * checks its section before hiding it and showing the next, and each Back button goes back a step
 * without any checks. Fields are filled in several ways: fixed picker lists, a date picker, search
 * screens whose results start Volley lookups, server lists for sub-division and section,
 * signatures read back from SIGNATURE_TABLE, and camera photos saved into a temporary folder. A
 * fused location callback keeps updating two coordinate fields. The preview button packs all of
 * this into one intent for PreviewActivity. onCreate must prepare the folder, the views and the
 * photo URIs before any click or result is handled.
 */
package com.galrotro.watco.activities

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.galrotro.watco.utils.rest.VolleyQueue
import com.galrotro.watco.R
import com.galrotro.watco.dialogs.ListDialog
import com.galrotro.watco.dialogs.LoadingDialog
import com.galrotro.watco.utils.DoubleClickListener
import com.galrotro.watco.utils.activities.SignaturePadActivity
import com.galrotro.watco.utils.bin.GeneralBin
import com.galrotro.watco.utils.finals.Values
import com.galrotro.watco.utils.rest.RestAPI
import com.galrotro.watco.utils.storage.db.DB
import com.galrotro.watco.utils.storage.local.PreferenceManager
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.card.MaterialCardView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Multi-section replacement form covering location, consumer, connection, meter replacement and
 * signature details. The activity itself is the click listener for the cards, buttons and
 * picker-style fields registered in init.
 *
 * Form for a meter replacement installation. showPreview copies every field into an intent for
 * PreviewActivity. Unselected radio groups become the not-available text.
 *
 * As a View.OnClickListener, this activity receives clicks from every view that registers it
 * through one onClick(View), so that method has to tell the sources apart by the view it is given.
 */
class ReplacementActivity : AppCompatActivity(), View.OnClickListener {
    //Input fields
    private lateinit var tietSection: TextInputEditText
    /**
     * Reading any lateinit field here before it is assigned throws
     * UninitializedPropertyAccessException.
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
    /**
     * This field is internal rather than private, so other code in the same module can reach it;
     * ListDialog receives it when a sub-division list arrives.
     */
    internal lateinit var tietSubDivision: TextInputEditText
    private lateinit var tietUPVCPipeLength: TextInputEditText

    //Input layouts
    private lateinit var tilSection: TextInputLayout
    private lateinit var tilSize: TextInputLayout
    private lateinit var tilAadhaarNo: TextInputLayout
    private lateinit var tilAddress: TextInputLayout
    private lateinit var tilCategoryOfBuilding: TextInputLayout
    private lateinit var tilConsumerNumber: TextInputLayout
    private lateinit var tilDateOfReplacement: TextInputLayout
    private lateinit var tilDivision: TextInputLayout
    private lateinit var tilExistingMeterNo: TextInputLayout
    private lateinit var tilHoldingNoOfBuilding: TextInputLayout
    private lateinit var tilMeterMake: TextInputLayout
    private lateinit var tilMeterSerialNo: TextInputLayout
    private lateinit var tilMobileNumber: TextInputLayout
    private lateinit var tilOptionalConNo: TextInputLayout
    private lateinit var tilPVRNo: TextInputLayout
    private lateinit var tilParentRelation: TextInputLayout
    private lateinit var tilPlotOwner: TextInputLayout
    private lateinit var tilPresentConnection: TextInputLayout
    private lateinit var tilPresentConnectionType: TextInputLayout
    private lateinit var tilReadingOfOldMeter: TextInputLayout
    private lateinit var tilReasonOfRemoval: TextInputLayout
    private lateinit var tilWardNo: TextInputLayout
    private lateinit var tilSubDivision: TextInputLayout
    private lateinit var tilUPVCPipeLength: TextInputLayout

    //Radio Group
    private lateinit var rgNRVUsed: RadioGroup
    private lateinit var rgBallValve: RadioGroup
    private lateinit var rgTwoNoFTAInstalled: RadioGroup
    private lateinit var rgUnionInstalled: RadioGroup
    private lateinit var rgOHTankProvision: RadioGroup
    /**
     * These buttons are lateinit like the RadioGroup fields above, so code touching either needs
     * them bound first.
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
    private lateinit var imgPhotoProof1: ImageView
    private lateinit var imgPhotoProof2: ImageView
    private lateinit var imgSignCustomer: ImageView
    private lateinit var imgSignExecutive: ImageView
    private lateinit var mcvPhotoProof1: MaterialCardView
    private lateinit var mcvPhotoProof2: MaterialCardView

    //Views
    private lateinit var viewConsumerDetails: View
    private lateinit var viewConnectionDetails: View
    private lateinit var viewLocationDetails: View
    private lateinit var viewMeterReplacementDetails: View
    private lateinit var viewSignatureDetails: View

    //Latitude - Longitude
    /**
     * Both stay 0.0 until the first location fix arrives.
     *
     * Both stay 0.0 until a location is assigned, and are sent as text.
     */
    private var dLatitude = 0.0
    private var dLongitude = 0.0

    //Date-Time Related
    /**
     * This starts at the current date and time, so the first picker opens on today.
     *
     * This holds the time at which the activity object was created, and dateFormat() writes
     * whatever this calendar holds when it is called.
     */
    private val mCalendar: Calendar = Calendar.getInstance()

    //File and Uri's
    /**
     * Must be assigned before the matching capture (request 3 or 4) is started; reading an
     * unassigned lateinit property in onActivityResult throws
     * UninitializedPropertyAccessException.
     *
     * These hold the two captured images. Only their file paths go to the preview.
     */
    private lateinit var uriFilePath1: Uri
    private lateinit var uriFilePath2: Uri
    /**
     * This holds the millisecond timestamp taken in onCreate as text; the two startup photo URIs
     * use it for their file names.
     */
    private var fileName = ""
    /**
     * This is lateinit and assigned in onCreate, so any File built under it must come after that.
     */
    private lateinit var mainDirectory: File

    /**
     * The order here matters: the temp folder must exist before init empties the tables and binds
     * the views, and the photo URIs are set last so that a result arriving for request 3 or 4
     * always has a path to read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replacement)

        // An empty VM policy allows file:// URIs to be handed to other apps (e.g. the camera).
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        // The folder sits under the public Downloads directory, so captured photos are ordinary
        // files whose paths can be passed to the preview screen as plain strings.
        mainDirectory = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path,
            "MeterApp/temp"
        )
        // Start with an empty temporary folder.
        if (mainDirectory.exists()) {
            // This loop deletes only the direct entries of the folder; a subfolder that still has
            // content would not be deleted, and then the delete on the folder itself would fail.
            for (myFile in mainDirectory.list()) {
                File(mainDirectory, myFile).delete()
            }
            mainDirectory.delete()
        }
        // mkdirs recreates the folder, and any missing parent folders, after the cleanup above, so
        // the camera always has an existing directory to write into.
        mainDirectory.mkdirs()

        init()
        val cal = Calendar.getInstance()
        // The same timestamp builds both startup file names. takePhotoProof1 and takePhotoProof2
        // replace these URIs with new timestamped names before each capture.
        fileName = cal.timeInMillis.toString()
        val outputFile = File(mainDirectory, "IMG_" + fileName + ".jpg")
        uriFilePath1 = Uri.fromFile(outputFile)
        val outputFile1 = File(mainDirectory, "IMG_" + fileName + ".jpg")
        uriFilePath2 = Uri.fromFile(outputFile1)
    }

    /**
     * Binds every view, sets which fields can be typed into, registers this activity as the click
     * listener, attaches the radio-group and mobile-number listeners, fills the division field and
     * starts location updates.
     */
    private fun init() {
        // Both tables are emptied on every start, so the lookup for signature "1" or "2" in
        // onActivityResult can only find a row saved during this visit to the screen.
        DB(applicationContext).emptyTable("SIGNATURE_TABLE")
        DB(applicationContext).emptyTable("IMAGE_PROOF_TABLE")

        val topAppBar: Toolbar = findViewById<Toolbar>(R.id.topAppBar)
        topAppBar.setNavigationIcon(R.drawable.ic_back_arrow)
        topAppBar.setNavigationOnClickListener { finish() }

        //Buttons
        val mcvSignExecutive: MaterialCardView = findViewById(R.id.mcvSignExecutive)
        val mcvSignConsumer: MaterialCardView = findViewById(R.id.mcvSignConsumer)
        val btnLocationDetailsNext: Button = findViewById(R.id.btnLocationDetailsNext)
        val btnConsumerDetailsNext: Button = findViewById(R.id.btnConsumerDetailsNext)
        val btnConnectionDetailsNext: Button = findViewById(R.id.btnConnectionDetailsNext)
        val btnMeteReplacementDetailsNext: Button = findViewById(R.id.btnMeteReplacementDetailsNext)
        val btnInstallationDetailsPreview: Button = findViewById(R.id.btnInstallationDetailsPreview)
        val btnConsumerDetailsBack: Button = findViewById(R.id.btnConsumerDetailsBack)
        val btnConnectionDetailsBack: Button = findViewById(R.id.btnConnectionDetailsBack)
        val btnMeteReplacementDetailsBack: Button = findViewById(R.id.btnMeteReplacementDetailsBack)
        val btnInstallationDetailsBack: Button = findViewById(R.id.btnInstallationDetailsBack)


        //Signature, Consumer, Connection Details forms
        mcvPhotoProof1 = findViewById(R.id.mcvPhotoProof1)
        mcvPhotoProof2 = findViewById(R.id.mcvPhotoProof2)
        viewLocationDetails = findViewById(R.id.viewLocationDetails)
        viewConsumerDetails = findViewById(R.id.viewConsumerDetails)
        viewConnectionDetails = findViewById(R.id.viewConnectionDetails)
        viewMeterReplacementDetails = findViewById(R.id.viewMeterReplacementDetails)
        viewSignatureDetails = findViewById(R.id.viewSignatureDetails)

        //Image View [Signature, Photo]
        imgPhotoProof1 = findViewById(R.id.imgPhotoProof1)
        imgPhotoProof2 = findViewById(R.id.imgPhotoProof2)
        imgSignExecutive = findViewById(R.id.imgSignExecutive)
        imgSignCustomer = findViewById(R.id.imgSignCustomer)

        //TextInputs [Location details]
        tilDivision = findViewById(R.id.tilDivision)
        tietDivision = findViewById(R.id.tietDivision)
        tilSubDivision = findViewById(R.id.tilSubDivision)
        tietSubDivision = findViewById(R.id.tietSubDivision)
        tilSection = findViewById(R.id.tilSection)
        tietSection = findViewById(R.id.tietSection)
        tilConsumerNumber = findViewById(R.id.tilConsumerNumber)
        tietConsumerNumber = findViewById(R.id.tietConsumerNumber)

        //TextInputs [Consumer details]
        tilPlotOwner = findViewById(R.id.tilPlotOwner)
        tietPlotOwner = findViewById(R.id.tietPlotOwner)
        tilParentRelation = findViewById(R.id.tilParentRelation)
        tietParentRelation = findViewById(R.id.tietParentRelation)
        tilAddress = findViewById(R.id.tilAddress)
        tietAddress = findViewById(R.id.tietAddress)
        tietNoAndLocOfPlot = findViewById(R.id.tietNoAndLocOfPlot)
        tilHoldingNoOfBuilding = findViewById(R.id.tilHoldingNoOfBuilding)
        tietHoldingNoOfBuilding = findViewById(R.id.tietHoldingNoOfBuilding)
        tilWardNo = findViewById(R.id.tilWardNo)
        tietWardNo = findViewById(R.id.tietWardNo)
        tilCategoryOfBuilding = findViewById(R.id.tilCategoryOfBuilding)
        tietCategoryOfBuilding = findViewById(R.id.tietCategoryOfBuilding)
        tilMobileNumber = findViewById(R.id.tilMobileNumber)
        tietMobileNumber = findViewById(R.id.tietMobileNumber)
        tilAadhaarNo = findViewById(R.id.tilAadhaarNo)
        tietAadhaarNo = findViewById(R.id.tietAadhaarNo)
        tilOptionalConNo = findViewById(R.id.tilOptionalConNo)
        tietOptionalConNo = findViewById(R.id.tietOptionalConNo)
        // The optional connection number field is made visible in code, whatever its starting
        // visibility in the layout.
        tilOptionalConNo.visibility = View.VISIBLE

        //TextInputs [Connection Details]
        tilPresentConnectionType = findViewById(R.id.tilPresentConnectionType)
        tietPresentConnectionType = findViewById(R.id.tietPresentConnectionType)
        tilExistingMeterNo = findViewById(R.id.tilExistingMeterNo)
        tietExistingMeterNo = findViewById(R.id.tietExistingMeterNo)
        tilReasonOfRemoval = findViewById(R.id.tilReasonOfRemoval)
        tietReasonOfRemoval = findViewById(R.id.tietReasonOfRemoval)
        tilDateOfReplacement = findViewById(R.id.tilDateOfReplacement)
        tietDateOfReplacement = findViewById(R.id.tietDateOfReplacement)
        tilReadingOfOldMeter = findViewById(R.id.tilReadingOfOldMeter)
        tietReadingOfOldMeter = findViewById(R.id.tietReadingOfOldMeter)
        tilMeterSerialNo = findViewById(R.id.tilMeterSerialNo)
        tietMeterSerialNo = findViewById(R.id.tietMeterSerialNo)
        tilMeterMake = findViewById(R.id.tilMeterMake)
        tietMeterMake = findViewById(R.id.tietMeterMake)
        tilSize = findViewById(R.id.tilSize)
        tietSize = findViewById(R.id.tietSize)
        tilUPVCPipeLength = findViewById(R.id.tilUPVCPipeLength)
        tietUPVCPipeLength = findViewById(R.id.tietUPVCPipeLength)
        tilPresentConnection = findViewById(R.id.tilPresentConnection)
        tietPresentConnection = findViewById(R.id.tietPresentConnection)


        //[Radio Groups]
        rgOHTankProvision = findViewById(R.id.rgOHTankProvision)
        rbOHTankProvisionYes = findViewById(R.id.rbOHTankProvisionYes)
        rbOHTankProvisionNo = findViewById(R.id.rbOHTankProvisionNo)

        rgUnionInstalled = findViewById(R.id.rgUnionInstalled)
        rbUnionInstalledYes = findViewById(R.id.rbUnionInstalledYes)
        rbUnionInstalledNo = findViewById(R.id.rbUnionInstalledNo)

        rgBallValve = findViewById(R.id.rgBallValve)
        rbBallValveYes = findViewById(R.id.rbBallValveYes)
        rbBallValveNo = findViewById(R.id.rbBallValveNo)

        //TEXT
        tvOHTankProvisionTitle = findViewById(R.id.tvOHTankProvisionTitle)
        tvUnionInstalledTitle = findViewById(R.id.tvUnionInstalledTitle)
        tvBallValveTitle = findViewById(R.id.tvBallValveTitle)
        tvTwoNoFTAInstalledTitle = findViewById(R.id.tvTwoNoFTAInstalledTitle)
        rgTwoNoFTAInstalled = findViewById(R.id.rgTwoNoFTAInstalled)
        rbTwoNoFTAInstalledYes = findViewById(R.id.rbTwoNoFTAInstalledYes)
        rbTwoNoFTAInstalledNo = findViewById(R.id.rbTwoNoFTAInstalledNo)
        tvNRVUsedTitle = findViewById(R.id.tvNRVUsedTitle)
        rgNRVUsed = findViewById(R.id.rgNRVUsed)
        rbNRVUsedYes = findViewById(R.id.rbNRVUsedYes)
        rbNRVUsedNo = findViewById(R.id.rbNRVUsedNo)
        tietRemark = findViewById(R.id.tietRemark)

        //PVR No:-
        tilPVRNo = findViewById(R.id.tilPVRNo)
        tietPVRNo = findViewById(R.id.tietPVRNo)


        // Fields set to non-focusable cannot take keyboard input, so a tap reaches onClick
        // directly and their text comes only from pickers, search results or code.
        tietDivision.isFocusable = false
        tietSubDivision.isFocusable = false
        tietSection.isFocusable = false
        tietConsumerNumber.isFocusable = false

        // Plot owner and address stay focusable, so the user can type in them. The plot owner
        // field also has a click listener that opens the name search.
        tietPlotOwner.isFocusable = true
        tietAddress.isFocusable = true

        tietAddress.isClickable = true

        tietCategoryOfBuilding.isFocusable = false
        tietPresentConnectionType.isFocusable = false

        // The existing meter number is neither focusable nor clickable, so it can only be filled
        // from the consumer lookup in getConsumerDetails.
        tietExistingMeterNo.isFocusable = false
        tietExistingMeterNo.isClickable = false
        tietDateOfReplacement.isFocusable = false
        tietDateOfReplacement.isClickable = true
        tietReasonOfRemoval.isFocusable = false
        tietMeterMake.isFocusable = false
        tietMeterSerialNo.isFocusable = false

        tietPresentConnectionType.isFocusable = false
        tietPresentConnectionType.isClickable = false


        // Each view registered here sends its clicks to onClick, which picks its action by view
        // id; a registered view with no matching branch does nothing when clicked.
        mcvSignExecutive.setOnClickListener(this)
        mcvSignConsumer.setOnClickListener(this)
        mcvPhotoProof1.setOnClickListener(this)
        mcvPhotoProof2.setOnClickListener(this)
        btnLocationDetailsNext.setOnClickListener(this)
        btnConsumerDetailsNext.setOnClickListener(this)
        btnConnectionDetailsNext.setOnClickListener(this)
        btnMeteReplacementDetailsNext.setOnClickListener(this)
        btnInstallationDetailsPreview.setOnClickListener(this)
        btnConsumerDetailsBack.setOnClickListener(this)
        btnConnectionDetailsBack.setOnClickListener(this)
        btnMeteReplacementDetailsBack.setOnClickListener(this)
        btnInstallationDetailsBack.setOnClickListener(this)


        // These picker and search fields share the activity listener. The mobile number field gets
        // its own double-click listener further down instead.
        tietConsumerNumber.setOnClickListener(this)
        tietPlotOwner.setOnClickListener(this)
        tietMeterSerialNo.setOnClickListener(this)
        tietDivision.setOnClickListener(this)
        tietSubDivision.setOnClickListener(this)
        tietSection.setOnClickListener(this)

        tietCategoryOfBuilding.setOnClickListener(this)
        tietPresentConnection.setOnClickListener(this)

        tietPresentConnectionType.setOnClickListener(this)
        tietReasonOfRemoval.setOnClickListener(this)
        tietDateOfReplacement.setOnClickListener(this)

        tietSize.setOnClickListener(this)
        tietMeterMake.setOnClickListener(this)

        tietPresentConnectionType.setOnClickListener(this)

        // A failed Next press colours this title and its buttons as an error. Choosing either
        // option restores the normal tint and grey text and turns the title to the success colour.
        rgOHTankProvision.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                val radioButton =
                    group.findViewById<View>(checkedId) as RadioButton

                // findViewById uses checkedId to find the newly checked button inside the group,
                // and its isChecked state decides whether the title and buttons are recoloured.
                if (radioButton.isChecked) {
                    tvOHTankProvisionTitle.setTextColor(getColor(R.color.colorSuccess))

                    // This one-state list tints the buttons in colorPrimaryDark whenever they are
                    // enabled; the Next handlers build the same list to clear an earlier error
                    // tint.
                    val colorStateList =
                        ColorStateList(
                            arrayOf(
                                intArrayOf(android.R.attr.state_enabled)
                            ),
                            intArrayOf(
                                resources.getColor(R.color.colorPrimaryDark)
                            )
                        )
                    rbOHTankProvisionYes.buttonTintList = colorStateList
                    rbOHTankProvisionNo.buttonTintList = colorStateList

                    rbOHTankProvisionYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbOHTankProvisionNo.setTextColor(getColor(R.color.quantum_grey800))
                }
            }

        })

        // This listener works the same way as the OH tank listener, but for the union question: a
        // choice here clears the error colours that btnMeteReplacementDetailsNext set.
        rgUnionInstalled.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                val radioButton =
                    group.findViewById<View>(checkedId) as RadioButton

                if (radioButton.isChecked) {
                    tvUnionInstalledTitle.setTextColor(getColor(R.color.colorSuccess))

                    val colorStateList =
                        ColorStateList(
                            arrayOf(
                                intArrayOf(android.R.attr.state_enabled)
                            ),
                            intArrayOf(
                                resources.getColor(R.color.colorPrimaryDark)
                            )
                        )
                    rbUnionInstalledYes.buttonTintList = colorStateList
                    rbUnionInstalledNo.buttonTintList = colorStateList


                    rbUnionInstalledYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbUnionInstalledNo.setTextColor(getColor(R.color.quantum_grey800))
                }
            }

        })

        // Ball valve version of the same restore-on-choice listener, paired with the isBallValve
        // check on the meter replacement Next button.
        rgBallValve.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                val radioButton =
                    group.findViewById<View>(checkedId) as RadioButton

                if (radioButton.isChecked) {
                    tvBallValveTitle.setTextColor(getColor(R.color.colorSuccess))

                    val colorStateList =
                        ColorStateList(
                            arrayOf(
                                intArrayOf(android.R.attr.state_enabled)
                            ),
                            intArrayOf(
                                resources.getColor(R.color.colorPrimaryDark)
                            )
                        )
                    rbBallValveYes.buttonTintList = colorStateList
                    rbBallValveNo.buttonTintList = colorStateList


                    rbBallValveYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbBallValveNo.setTextColor(getColor(R.color.quantum_grey800))
                }
            }

        })


        // The FTA question uses the same recolouring as the other Yes/No groups.
        rgTwoNoFTAInstalled.setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                val radioButton =
                    group.findViewById<View>(checkedId) as RadioButton

                if (radioButton.isChecked) {
                    tvTwoNoFTAInstalledTitle.setTextColor(getColor(R.color.colorSuccess))

                    val colorStateList =
                        ColorStateList(
                            arrayOf(
                                intArrayOf(android.R.attr.state_enabled)
                            ),
                            intArrayOf(
                                resources.getColor(R.color.colorPrimaryDark)
                            )
                        )
                    rbTwoNoFTAInstalledYes.buttonTintList = colorStateList
                    rbTwoNoFTAInstalledNo.buttonTintList = colorStateList

                    rbTwoNoFTAInstalledYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbTwoNoFTAInstalledNo.setTextColor(getColor(R.color.quantum_grey800))
                }
            }

        })


        // The NRV question is the last of the four groups checked before the signature section
        // opens.
        rgNRVUsed.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                val radioButton =
                    group.findViewById<View>(checkedId) as RadioButton

                if (radioButton.isChecked) {
                    tvNRVUsedTitle.setTextColor(getColor(R.color.colorSuccess))

                    val colorStateList =
                        ColorStateList(
                            arrayOf(
                                intArrayOf(android.R.attr.state_enabled)
                            ),
                            intArrayOf(
                                resources.getColor(R.color.colorPrimaryDark)
                            )
                        )
                    rbNRVUsedYes.buttonTintList = colorStateList
                    rbNRVUsedNo.buttonTintList = colorStateList

                    rbNRVUsedYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbNRVUsedNo.setTextColor(getColor(R.color.quantum_grey800))
                }
            }

        })

        // Double tap on the mobile number opens the search screen
        tietMobileNumber.setOnClickListener(object : DoubleClickListener() {
            // A single tap only focuses the field, so the user can still type a mobile number by
            // hand.
            override fun onSingleClick(v: View) {
                tietMobileNumber.requestFocus()
            }

            // The same constant serves as the search command and as the request code, so
            // onActivityResult sends the chosen result to getConsumerDetails along with the ID and
            // name searches.
            override fun onDoubleClick(v: View) {
                val intent = Intent(
                    applicationContext,
                    SearchActivity::class.java
                )
                intent.putExtra(
                    "SEARCH_COMMAND",
                    Values.SEARCH_CONSUMER_BY_MOB
                )
                startActivityForResult(
                    intent,
                    Values.SEARCH_CONSUMER_BY_MOB
                )
            }
        })

        // The division field is read-only and is built from two stored preferences; a name "North"
        // with id "7" would show as "North #7". isDivision only checks that the text is not blank.
        tietDivision.setText(
            PreferenceManager(applicationContext).getString(
                "DIVISION_NAME"
            ) + " #" + PreferenceManager(applicationContext).getString(
                "DIVISION_ID"
            )
        )
        // Location updates start when the screen is set up, so coordinates can arrive while the
        // user fills in the earlier sections.
        getLocation()
    }

    // Handles the form's buttons and fields: moves between the detail sections, tints the
    // radio options and opens pickers, search screens and the signature pad.
    override fun onClick(view: View?) {

        // The !! makes a null view throw at once. The when runs at most one branch, and an id that
        // matches no branch is ignored without any error.
        when (view!!.id) {

            // Each fixed-list branch builds its own GeneralBin items, ids first and labels second,
            // and passes the target field to ListDialog, which gets the field it is linked to.
            R.id.tietCategoryOfBuilding -> {

                val items = ArrayList<GeneralBin>()
                items.add(GeneralBin("1", "Domestic"))

                items.add(GeneralBin("2", "APL"))

                items.add(GeneralBin("3", "BPL"))

                items.add(GeneralBin("4", "Commercial"))

                items.add(GeneralBin("5", "Industrial"))

                // ListDialog receives this activity, a title, the items and the field, so a choice
                // made in the dialog can be linked back to that field.
                val dialog = ListDialog(
                    this,
                        getString(R.string._category_of_building),
                        items,
                        tietCategoryOfBuilding
                )

                dialog.show()
            }


  // The meter make list has one entry, but it still goes through the same dialog as the longer
  // lists.
  R.id.tietMeterMake -> {

      val items = ArrayList<GeneralBin>()
      items.add(GeneralBin("1", "Baylan"))


      val dialog = ListDialog(
              this,
              getString(R.string.meter_make),
              items,
              tietMeterMake
      )
      dialog.show()
  }
  // The present connection field is focusable but has no blank check in this handler; the text is
  // checked only when btnConnectionDetailsNext calls isPresentConnection.
  R.id.tietPresentConnection -> {

      val items = ArrayList<GeneralBin>()
      items.add(GeneralBin("1", "Tap"))
      items.add(GeneralBin("2", "Sump"))

      val dialog = ListDialog(
              this,
              getString(R.string._present_connection),
              items,
              tietPresentConnection
      )
      dialog.show()
  }

            // This field registers the activity as its click listener twice in init; the second
            // call replaces the first, so one tap still opens one dialog.
            R.id.tietPresentConnectionType -> {

                val items = ArrayList<GeneralBin>()
                items.add(GeneralBin("1", "Temporary"))
                items.add(GeneralBin("2", "Permanent"))

                val dialog = ListDialog(
                        this,
                        getString(R.string._present_connection_type),
                        items,
                        tietPresentConnectionType
                )
                dialog.show()
            }
// Size can be chosen here, and getMeterDetails can also overwrite it with the server's meter_size.
R.id.tietSize -> {

                val items = ArrayList<GeneralBin>()
                items.add(GeneralBin("1", "15mm"))

                val dialog = ListDialog(
                        this,
                        getString(R.string._size),
                        items,
                        tietSize
                )
                dialog.show()
            }

            // The chosen reason is stored only as the field text, and showPreview copies that text
            // unchanged.
            R.id.tietReasonOfRemoval -> {

                val items = ArrayList<GeneralBin>()
                items.add(GeneralBin("1", "Not Working"))
                items.add(GeneralBin("2", "Leakage"))
                items.add(GeneralBin("3", "Broken"))

                val dialog = ListDialog(
                        this,
                        getString(R.string._reason_of_removal),
                        items,
                        tietReasonOfRemoval
                )
                dialog.show()
            }
  // Unlike the fixed lists, sub-division and section entries come from the server on every tap;
  // see getSubDivisionList and getSectionList.
  R.id.tietSubDivision -> {

      getSubDivisionList()
  }
            R.id.tietSection -> {

                getSectionList()
            }
            // The search result returns through onActivityResult under the same request code,
            // which then starts getConsumerDetails with the returned code.
            R.id.tietConsumerNumber -> {

                // Search command and request code for consumer numbers
                val intent = Intent(applicationContext, SearchActivity::class.java)
                intent.putExtra("SEARCH_COMMAND", Values.SEARCH_CONSUMER_BY_ID)
                startActivityForResult(intent, Values.SEARCH_CONSUMER_BY_ID)
            }

            // This also leads to getConsumerDetails, so a name search refills the same consumer
            // fields as an ID search.
            R.id.tietPlotOwner -> {

                // Search command and request code for plot owners
                val intent = Intent(applicationContext, SearchActivity::class.java)
                intent.putExtra("SEARCH_COMMAND", Values.SEARCH_CONSUMER_BY_NAME)
                startActivityForResult(intent, Values.SEARCH_CONSUMER_BY_NAME)
            }
            // SEARCH_METER results go to getMeterDetails, which fills the serial number, make and
            // size fields.
            R.id.tietMeterSerialNo -> {

                // Search command and request code for meter serial numbers
                val intent = Intent(applicationContext, SearchActivity::class.java)
                intent.putExtra("SEARCH_COMMAND", Values.SEARCH_METER)
                startActivityForResult(intent, Values.SEARCH_METER)
            }
            // Each card starts its own camera request: card 1 uses request code 3 and card 2 uses
            // 4, and onActivityResult decodes the photo into the matching image view.
            R.id.mcvPhotoProof1->
            {
                takePhotoProof1()

            }
            R.id.mcvPhotoProof2->
            {
                takePhotoProof2()

            }

            // The "ID" extra "1" matches both request code 1 and the key that onActivityResult
            // looks up in SIGNATURE_TABLE; these three must stay in step for the executive
            // signature to show.
            R.id.mcvSignExecutive -> {

                val intent = Intent(applicationContext, SignaturePadActivity::class.java)
                intent.putExtra("ID", "1")
                intent.putExtra("Title", title)
                startActivityForResult(intent, 1)
            }

            // The consumer signature uses "2" for the pad extra, the request code and the table
            // key.
            R.id.mcvSignConsumer -> {

                val intent = Intent(applicationContext, SignaturePadActivity::class.java)
                intent.putExtra("ID", "2")
                intent.putExtra("Title", title)
                startActivityForResult(intent, 2)

            }

            // All three checks are added to the list before any is tested, so every empty field
            // shows its own error in one press. With only division filled, sub-division and
            // section both show errors, and focus ends on section because it requests focus last.
            R.id.btnLocationDetailsNext -> {

                val statusList = ArrayList<Boolean>()
                statusList.add(isDivision())
                statusList.add(isSubDivision())
                statusList.add(isSection())

                // If any check fails the handler returns, so the location section stays visible
                // until all three fields are filled.
                if (statusList.any { !it }) {
                    return
                }

                viewLocationDetails.visibility = View.GONE
                viewConsumerDetails.visibility = View.VISIBLE
            }
            // The same run-all-then-test pattern is used for consumer number, plot owner, address
            // and ward number; optional fields such as mobile or Aadhaar number are not checked.
            R.id.btnConsumerDetailsNext -> {

                val statusList = ArrayList<Boolean>()
                statusList.add(isConsumerNumber())
                statusList.add(isPlotOwner())
                statusList.add(isAddress())
                statusList.add(isWardNo())

                if (statusList.any { !it }) {
                    return
                }

                viewConsumerDetails.visibility = View.GONE
                viewConnectionDetails.visibility = View.VISIBLE
            }
            // The text check on present connection runs first. If it fails, the handler returns
            // before the OH tank radio group is examined or recoloured.
            R.id.btnConnectionDetailsNext -> {

                val statusList = ArrayList<Boolean>()
                statusList.add(isPresentConnection())

                if (statusList.any { !it }) {
                    return
                }

                // When an OH tank option is chosen, the section advances and the title and buttons
                // are reset to normal colours, clearing any red left by an earlier failed press.
                if (isOHTankProvision() ) {

                    viewConnectionDetails.visibility = View.GONE
                    viewMeterReplacementDetails.visibility = View.VISIBLE
                    tvOHTankProvisionTitle.setTextColor(getColor(R.color.quantum_grey800))
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorPrimaryDark))
                    val tintList = ColorStateList(states, colors)
                    rbOHTankProvisionYes.buttonTintList = tintList
                    rbOHTankProvisionNo.buttonTintList = tintList
                    rbOHTankProvisionYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbOHTankProvisionNo.setTextColor(getColor(R.color.quantum_grey800))

                }
                else{
                    // With no option chosen, the title, button tints and button text all turn to
                    // colorDanger; choosing an option later fires the group listener, which undoes
                    // this.
                    tvOHTankProvisionTitle.setTextColor(getColor(R.color.colorDanger))
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorDanger))
                    val tintList = ColorStateList(states, colors)
                    rbOHTankProvisionYes.buttonTintList = tintList
                    rbOHTankProvisionNo.buttonTintList = tintList
                    rbOHTankProvisionYes.setTextColor(getColor(R.color.colorDanger))
                    rbOHTankProvisionNo.setTextColor(getColor(R.color.colorDanger))
                    // This return leaves the connection section visible until an option is chosen.
                    return
                }
            }

            R.id.btnMeteReplacementDetailsNext -> {

                // The four text checks run first; if one fails, the Yes/No groups are not
                // recoloured on that press. Focus ends on the last failing field in the order
                // serial number, existing meter, date, PVR.
                val statusList = ArrayList<Boolean>()
                statusList.add(isMeterSerialNo())
                statusList.add(isOldMeterSerialNo())
                statusList.add(isDateOfReplacement())
                statusList.add(isPVRNo())
                if (statusList.any { !it }) {
                    return
                }
                // The four Yes/No checks below do not return, so all four always run and each
                // title and its radio pair is recoloured on every press. The switch to the
                // signature section comes after all four, only when every one passes.
                if (isUnionInstalled() ) {
                    tvUnionInstalledTitle.setTextColor(getColor(R.color.quantum_grey800))
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorPrimaryDark))
                    val tintList = ColorStateList(states, colors)
                    rbUnionInstalledYes.buttonTintList = tintList
                    rbUnionInstalledNo.buttonTintList = tintList
                    rbUnionInstalledYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbUnionInstalledNo.setTextColor(getColor(R.color.quantum_grey800))
                }
                else{
                    tvUnionInstalledTitle.setTextColor(getColor(R.color.colorDanger))
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorDanger))
                    val tintList = ColorStateList(states, colors)
                    rbUnionInstalledYes.buttonTintList = tintList
                    rbUnionInstalledNo.buttonTintList = tintList
                    rbUnionInstalledYes.setTextColor(getColor(R.color.colorDanger))
                    rbUnionInstalledNo.setTextColor(getColor(R.color.colorDanger))
                }



                if (isBallValve() ) {
                    tvBallValveTitle.setTextColor(getColor(R.color.quantum_grey800))
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorPrimaryDark))
                    val tintList = ColorStateList(states, colors)
                    rbBallValveYes.buttonTintList = tintList
                    rbBallValveNo.buttonTintList = tintList
                    rbBallValveYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbBallValveNo.setTextColor(getColor(R.color.quantum_grey800))
                }

                else{
                    tvBallValveTitle.setTextColor(getColor(R.color.colorDanger))
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorDanger))
                    val tintList = ColorStateList(states, colors)
                    rbBallValveYes.buttonTintList = tintList
                    rbBallValveNo.buttonTintList = tintList
                    rbBallValveYes.setTextColor(getColor(R.color.colorDanger))
                    rbBallValveNo.setTextColor(getColor(R.color.colorDanger))


                }


                if (isTwoNoFTAInstalled() ) {
                    tvTwoNoFTAInstalledTitle.setTextColor(getColor(R.color.quantum_grey800))
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorPrimaryDark))
                    val tintList = ColorStateList(states, colors)
                    rbTwoNoFTAInstalledYes.buttonTintList = tintList
                    rbTwoNoFTAInstalledNo.buttonTintList = tintList
                    rbTwoNoFTAInstalledYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbTwoNoFTAInstalledNo.setTextColor(getColor(R.color.quantum_grey800))

                }
                else{
                    tvTwoNoFTAInstalledTitle.setTextColor(getColor(R.color.colorDanger))
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorDanger))
                    val tintList = ColorStateList(states, colors)
                    rbTwoNoFTAInstalledYes.buttonTintList = tintList
                    rbTwoNoFTAInstalledNo.buttonTintList = tintList
                    rbTwoNoFTAInstalledYes.setTextColor(getColor(R.color.colorDanger))
                    rbTwoNoFTAInstalledNo.setTextColor(getColor(R.color.colorDanger))

                }
                if (isNRVUsed() ) {
                    tvNRVUsedTitle.setTextColor(getColor(R.color.quantum_grey800))
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorPrimaryDark))
                    val tintList = ColorStateList(states, colors)
                    rbNRVUsedYes.buttonTintList = tintList
                    rbNRVUsedNo.buttonTintList = tintList
                    rbNRVUsedYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbNRVUsedNo.setTextColor(getColor(R.color.quantum_grey800))

                }
                else{
                    tvNRVUsedTitle.setTextColor(getColor(R.color.colorDanger))
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorDanger))
                    val tintList = ColorStateList(states, colors)
                    rbNRVUsedYes.buttonTintList = tintList
                    rbNRVUsedNo.buttonTintList = tintList
                    rbNRVUsedYes.setTextColor(getColor(R.color.colorDanger))
                    rbNRVUsedNo.setTextColor(getColor(R.color.colorDanger))

                }
                // Each check is called a second time here, but it only reads the checked id and
                // has no side effects, so the result matches the colouring done above.
                if (isUnionInstalled() && isBallValve() && isTwoNoFTAInstalled() && isNRVUsed()) {
                    viewMeterReplacementDetails.visibility = View.GONE
                    viewSignatureDetails.visibility = View.VISIBLE
                }
            }


            // The date field is not focusable, so picking a date is the only way to fill it.
            R.id.tietDateOfReplacement -> {

                // The listener writes the chosen day into mCalendar itself, so reopening the
                // picker starts on the last chosen date rather than today.
                val listener = object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {

                        // DatePicker months count from zero: choosing the third month gives
                        // monthOfYear 2, which Calendar.MONTH stores as is and dateFormat prints
                        // as "03".
                        mCalendar.set(Calendar.YEAR, year)
                        mCalendar.set(Calendar.MONTH, monthOfYear)
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        dateFormat()
                    }
                }

                // The picker opens on whatever mCalendar holds, which is the creation time until a
                // date has been chosen.
                val dialog = DatePickerDialog(
                    this@ReplacementActivity, R.style.CalenderDialogTheme,
                    listener,

                        mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH)
                )

                // The minimum date resource is parsed with the yyyy/MM/dd pattern, so it must be
                // written that way or parse throws and the picker never appears.
                val minDateString = getString(R.string.minimum_date)
                val date = SimpleDateFormat("yyyy/MM/dd").parse(minDateString)

               // maxDate is the current time, so future dates cannot be picked; minDate comes from
               // the parsed resource.
               dialog.datePicker.maxDate = System.currentTimeMillis()

                dialog.datePicker.minDate = date.time

                // The window is read after the dialog is built, and the picker is centred on
                // screen before it is shown.
                dialog.window!!.setGravity(Gravity.CENTER)
                dialog.show()
            }
            // The Back buttons only swap visibility in the reverse order of the Next buttons; they
            // run no checks and clear no errors.
            R.id.btnMeteReplacementDetailsBack -> {

                viewConnectionDetails.visibility = View.VISIBLE
                viewMeterReplacementDetails.visibility = View.GONE
            }

            R.id.btnConnectionDetailsBack -> {

                viewConsumerDetails.visibility = View.VISIBLE
                viewConnectionDetails.visibility = View.GONE
            }

            R.id.btnConsumerDetailsBack -> {

                viewLocationDetails.visibility = View.VISIBLE
                viewConsumerDetails.visibility = View.GONE
            }

            R.id.btnInstallationDetailsBack -> {

                viewMeterReplacementDetails.visibility = View.VISIBLE
                viewSignatureDetails.visibility = View.GONE
            }

            // This builds the intent fresh from the current field values each time and starts the
            // preview; this handler does not validate the signature section first.
            R.id.btnInstallationDetailsPreview -> {

                startActivity(showPreview())
            }
        }
    }

    /**
     * Each is... check follows the same contract: whitespace-only text counts as empty, the layout
     * shows an error and the field takes focus with the cursor at the end, and the error is
     * cleared once text is present.
     */
    private fun isConsumerNumber(): Boolean {
        if (tietConsumerNumber.text.toString().trim().isEmpty()) {
            tilConsumerNumber.error = getString(R.string.invalid)
            tietConsumerNumber.requestFocus()
            tietConsumerNumber.setSelection(tietConsumerNumber.length())
            return false
        } else {
            tilConsumerNumber.error = null
        }
        return true
    }

    /**
     * The division field is filled from preferences in init, so this only fails if both stored
     * values and the " #" join trim down to nothing.
     */
    private fun isDivision(): Boolean {
        if (tietDivision.text.toString().trim().isEmpty()) {
            tilDivision.error = getString(R.string.select_division)
            tietDivision.requestFocus()
            tietDivision.setSelection(tietDivision.length())
            return false
        } else {
            tilDivision.error = null
        }
        return true
    }

    private fun isSubDivision(): Boolean {
        if (tietSubDivision.text.toString().trim().isEmpty()) {
            tilSubDivision.error = getString(R.string.select_sub_division)
            tietSubDivision.requestFocus()
            tietSubDivision.setSelection(tietSubDivision.length())
            return false
        } else {
            tilSubDivision.error = null
        }
        return true
    }

    private fun isSection(): Boolean {
        if (tietSection.text.toString().trim().isEmpty()) {
            tilSection.error = getString(R.string.select_section)
            tietSection.requestFocus()
            tietSection.setSelection(tietSection.length())
            return false
        } else {
            tilSection.error = null
        }
        return true
    }

    private fun isPlotOwner(): Boolean {
        if (tietPlotOwner.text.toString().trim().isEmpty()) {
            tilPlotOwner.error = getString(R.string.invalid)
            tietPlotOwner.requestFocus()
            tietPlotOwner.setSelection(tietPlotOwner.length())
            return false
        } else {
            tilPlotOwner.error = null
        }
        return true
    }

    /**
     * The address is focusable and also marked clickable, but it has no onClick branch, so this
     * check covers the only rule it has: not blank.
     */
    private fun isAddress(): Boolean {
        if (tietAddress.text.toString().trim().isEmpty()) {
            tilAddress.error = getString(R.string.invalid)
            tietAddress.requestFocus()
            tietAddress.setSelection(tietAddress.length())
            return false
        } else {
            tilAddress.error = null
        }
        return true
    }

    /**
     * Codes 1 and 2 are signatures, 3 and 4 are photos, and the Values search codes are lookups.
     * Kotlin's when takes the first matching branch, so a Values code equal to a literal above it
     * would be handled by that earlier branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled camera or search, leave every field
        // and image unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    // The !! means a RESULT_OK signature result must include an intent; without
                    // signatureAvailable set to true, nothing is read from the database.
                    if (data!!.getBooleanExtra("signatureAvailable", false)) {
                        val c = DB(applicationContext).getWhere("SIGNATURE_TABLE", Values.SIGNATURE_TABLE_FIELD[0], "1")
                        if (c.count > 0) {
                            // Column 1 of the matched row holds the signature as Base64 text; it
                            // is decoded to bytes and then to a bitmap that FIT_XY stretches to
                            // fill the card's image view.
                            val decodedString = Base64.decode(c.getString(1), Base64.DEFAULT)
                            imgSignExecutive.scaleType = ImageView.ScaleType.FIT_XY
                            imgSignExecutive.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size))
                        }
                        c.close()
                    }
                }
                2 -> if (data!!.getBooleanExtra("signatureAvailable", false)) {
                    val c = DB(applicationContext).getWhere("SIGNATURE_TABLE", Values.SIGNATURE_TABLE_FIELD[0], "2")
                    if (c.count > 0) {
                        val decodedString = Base64.decode(c.getString(1), Base64.DEFAULT)
                        imgSignCustomer.scaleType = ImageView.ScaleType.FIT_XY
                        imgSignCustomer.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size))
                    }
                    c.close()
                }
                // All three consumer searches share one branch, because each returns a code that
                // getConsumerDetails accepts.
                Values.SEARCH_CONSUMER_BY_ID, Values.SEARCH_CONSUMER_BY_NAME, Values.SEARCH_CONSUMER_BY_MOB -> {
                    // An empty SEARCH_RESULT starts no request; a missing extra makes the !!
                    // throw.
                    if (data!!.getStringExtra("SEARCH_RESULT")!!.isNotEmpty()) {
                        val code = data.getStringExtra("SEARCH_RESULT")
                        getConsumerDetails(code!!)
                    }
                }
                // A meter search result goes to getMeterDetails, which overwrites only the meter
                // serial number, make and size fields.
                Values.SEARCH_METER -> {
                    if (data!!.getStringExtra("SEARCH_RESULT")!!.isNotEmpty()) {
                        val code = data.getStringExtra("SEARCH_RESULT")
                        getMeterDetails(code!!)
                    }
                }
                // The camera saved the photo at uriFilePath1, which takePhotoProof1 set just
                // before the capture, so decoding that path shows the new photo.
                3 -> {
                    imgPhotoProof1.scaleType = ImageView.ScaleType.FIT_XY
                    imgPhotoProof1.setImageBitmap(BitmapFactory.decodeFile(uriFilePath1.path))
                }
                // Same as request 3, but for the second proof and uriFilePath2.
                4 -> {
                    imgPhotoProof2.scaleType = ImageView.ScaleType.FIT_XY
                    imgPhotoProof2.setImageBitmap(BitmapFactory.decodeFile(uriFilePath2.path))
                }
            }
        }
    }

    /**
     * This check uses an if-expression as its return value but has the same effects as the
     * statement-style checks above.
     */
    private fun isWardNo(): Boolean {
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

    /**
     * With nothing checked, checkedRadioButtonId is -1, findViewById finds nothing and
     * indexOfChild returns -1, so the result is false. With Yes checked as the first child, the
     * index is 0 and the result is true. Only a checked button that is a direct child of the group
     * returns true.
     */
    private fun isOHTankProvision(): Boolean {
        return (rgOHTankProvision.indexOfChild(findViewById(rgOHTankProvision.checkedRadioButtonId)) > -1)
    }

    /**
     * Here the error and focus go to the layout rather than the edit text; the field is not
     * focusable in any case, so it is filled only through the date picker.
     */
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

    /**
     * PVR No is required before leaving the meter replacement section.
     */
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

    /**
     * Meter serial number is not focusable and is filled by the meter search, so this check passes
     * only after a successful getMeterDetails or some other code that sets its text.
     */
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

    /**
     * The four group checks below use the same direct-child index test as isOHTankProvision.
     */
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

    /**
     * Each capture gets a new file named from the current milliseconds, so a retake writes a new
     * file and the image view and preview path follow the latest one.
     */
    private fun takePhotoProof1() {
        try {
            val calendar = Calendar.getInstance()
            // This assignment must happen before the camera starts, because onActivityResult for
            // request 3 decodes whatever path this field holds when the result arrives.
            uriFilePath1 = Uri.fromFile(File(mainDirectory, "IMG_" + calendar.timeInMillis + ".jpg"))
            val intentCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriFilePath1)
            startActivityForResult(intentCamera, 3)
        } catch (ignored: Exception) {
            Toast.makeText(applicationContext, R.string.camera_unavailable, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * This is the second-card version of takePhotoProof1, using uriFilePath2 and request code 4.
     */
    private fun takePhotoProof2() {
        try {
            val calendar = Calendar.getInstance()
            uriFilePath2 = Uri.fromFile(File(mainDirectory, "IMG_" + calendar.timeInMillis + ".jpg"))
            val intentCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriFilePath2)
            startActivityForResult(intentCamera, 4)
        } catch (ignored: Exception) {
            Toast.makeText(applicationContext, R.string.camera_unavailable, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Location requests use high accuracy, with updates about every 10000 ms, but a fix will be
     * accepted as often as every 5000 ms if available.
     */
    private fun getLocation() {
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000

        val locationCallback: LocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // A batch may hold several fixes; they are applied in order, so the last non-null
                // one in the batch ends up in both fields.
                for (location in locationResult.locations) {
                    if (location != null) {
                        dLatitude = location.latitude
                        dLongitude = location.longitude
                    }
                }
            }
        }

        // A null Looper delivers callbacks on the calling thread's looper, which here is the main
        // thread, so the two fields are written on the same thread that later reads them in
        // showPreview.
        LocationServices.getFusedLocationProviderClient(this)
            .requestLocationUpdates(locationRequest, locationCallback, null)
    }

    // Builds the preview intent carrying the meter replacement installation details
    // and the captured image paths.
    private fun showPreview(): Intent {
        // Each extra key comes from Values.DATA_METER_REPLACEMENT_INSTALLATION by index 0 to 33,
        // so PreviewActivity must read the same keys; the indices here follow the form's section
        // order.
        val preview = Intent(applicationContext, PreviewActivity::class.java)
        imgSignExecutive.buildDrawingCache()
        imgSignCustomer.buildDrawingCache()

        // No Locale is given, so the month abbreviation in this entry-date stamp follows the
        // device's default locale, unlike dateFormat which fixes Locale.US.
        val sdf = SimpleDateFormat("dd-MMM-yyyy")
        val currentDate = sdf.format(Date())
        // Index 0 holds today's date at preview time, not the replacement date, which goes in
        // index 20.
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
        // For each Yes/No group, an unchecked group sends the not-available string, and a checked
        // one sends its button text; that text goes in through the CharSequence overload of
        // putExtra.
        if (rgOHTankProvision.indexOfChild(findViewById(rgOHTankProvision.checkedRadioButtonId)) == -1) {
            preview.putExtra(
                Values.DATA_METER_REPLACEMENT_INSTALLATION[17], getString(R.string.not_available)
            )
        } else {
            val snRadioBtn: MaterialRadioButton =
                findViewById(rgOHTankProvision.checkedRadioButtonId)
            // The checked button's label is sent, not a flag, so the preview shows the label text
            // as written in the layout.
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
        // The union, ball valve, FTA and NRV groups use indices 27 to 30 and follow the same
        // not-available-or-label rule as index 17.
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
        // Before any fix arrives, both coordinates go out as the text "0.0".
        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[32], dLatitude.toString()
        )
        preview.putExtra(
            Values.DATA_METER_REPLACEMENT_INSTALLATION[33], dLongitude.toString()
        )

        // DATA_SET_TYPE tells PreviewActivity which set of keys this intent uses.
        preview.putExtra("DATA_SET_TYPE", "METER_REPLACEMENT_INSTALLATION")
        // Only the file paths go in the intent, not the bitmaps. Both paths point into the temp
        // folder, which the next onCreate clears.
        preview.putExtra("IMAGE_FILE_PATH_1", uriFilePath1.path)
        preview.putExtra("IMAGE_FILE_PATH_2", uriFilePath2.path)
        return preview
    }

    // Lookup and date-field part of ReplacementActivity: it fills the date field and loads
    // sub-division, section, consumer and meter details over Volley.
    private fun dateFormat() {
        // Locale.US keeps the digits and separators fixed whatever the device language, so the
        // field always reads like yyyy/MM/dd, the same pattern used to parse the minimum date.
        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US)
        tietDateOfReplacement.setText(simpleDateFormat.format(mCalendar.time))
    }

    /**
     * Shows a loading dialog, sends a POST for the sub-division list and, on a status-true reply,
     * opens a ListDialog tied to tietSubDivision with the returned records.
     */
    private fun getSubDivisionList() {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        // SubDivisionListRequest receives the activity and the loading dialog along with the
        // method and URL; its body and headers are built inside that class.
        val subDivisionListRequest = SubDivisionListRequest(this, loadingDialog, Request.Method.POST, RestAPI.GET_SUB_DIVISION_LIST, Response.Listener { response ->

            try {
                val jsonObject = JSONObject(response)

                // A status-false reply skips the dialog and the preference flags; the dialog is
                // still dismissed below, so the user sees the loader close with no list.
                if (jsonObject.getBoolean("status")) {
                    val sharedPreferenceManager = PreferenceManager(applicationContext)
                    sharedPreferenceManager.setBoolean("IS_GET_SUB_DIVISION_LIST", true)

                    val records = jsonObject.getJSONArray("records")
                    val areaBins = ArrayList<GeneralBin>()

                    // Each record must have "id" and "name" strings; with three records the loop
                    // runs for 0, 1 and 2 and builds three GeneralBin entries in server order.
                    for (i in 0 until records.length()) {
                        areaBins.add(GeneralBin(records.getJSONObject(i).getString("id"), records.getJSONObject(i).getString("name")))
                    }

                    // Both flags are set only after a full, successful parse; a JSONException
                    // thrown partway through the loop skips them and skips the dialog.
                    sharedPreferenceManager.setBoolean("IS_LIST_OF_AREA", true)

                    // Initialize an instance of ListDialog class
                    ListDialog(this, getString(R.string._sub_division), areaBins, tietSubDivision).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Dismissal comes after the try/catch, so the loader closes on both a parsed reply and
            // a malformed one.
            loadingDialog.dismiss()
        }, SubDivisionListErrorListener(loadingDialog))

        // Each call adds its own request to the shared queue, so two taps send two independent
        // requests, each with its own loading dialog.
        val requestQueue = VolleyQueue.get(applicationContext)
        // Volley's DefaultRetryPolicy with these values waits 30000 ms, retries once, and raises
        // the timeout by the multiplier: 30000 plus 30000 × 1.0 gives 60000 ms for the retry, so
        // about 90 s can pass before the error listener runs.
        subDivisionListRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
        requestQueue.add(subDivisionListRequest)
    }

    /**
     * Same flow as getSubDivisionList, with its own flag key, the section title and tietSection as
     * the dialog's field.
     */
    private fun getSectionList() {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        val sectionListRequest = SectionListRequest(this, loadingDialog, Request.Method.POST, RestAPI.GET_SECTION_LIST, Response.Listener { response ->

            try {
                val jsonObject = JSONObject(response)

                if (jsonObject.getBoolean("status")) {
                    val sharedPreferenceManager = PreferenceManager(applicationContext)
                    sharedPreferenceManager.setBoolean("IS_GET_SECTION_LIST", true)

                    val records = jsonObject.getJSONArray("records")
                    val areaBins = ArrayList<GeneralBin>()

                    for (i in 0 until records.length()) {
                        areaBins.add(GeneralBin(records.getJSONObject(i).getString("id"), records.getJSONObject(i).getString("name")))
                    }

                    sharedPreferenceManager.setBoolean("IS_LIST_OF_AREA", true)

                    // Initialize an instance of ListDialog class
                    ListDialog(this, getString(R.string._section), areaBins, tietSection).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            loadingDialog.dismiss()
        }, SectionListErrorListener(loadingDialog))

        val requestQueue = VolleyQueue.get(applicationContext)
        sectionListRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
        requestQueue.add(sectionListRequest)
    }

    /**
     * Posts the searched consumer code and, on a status-true reply, copies eleven record strings
     * into the form, replacing anything typed there.
     */
    private fun getConsumerDetails(conCode: String) {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        val consumerDetailsRequest = ConsumerDetailsRequest(this, conCode, loadingDialog, Request.Method.POST, RestAPI.GET_CONSUMER_DETAILS, Response.Listener { response ->

            try {
                val jsonObject = JSONObject(response)

                // records here is one object, not an array; any missing key throws JSONException,
                // and fields already set before that key keep their new values.
                if (jsonObject.getBoolean("status")) {
                    val records = jsonObject.getJSONObject("records")
                    // This is the only place the existing meter number is filled, and
                    // isOldMeterSerialNo needs it before the meter replacement section can be
                    // left.
                    tietConsumerNumber.setText(records.getString("consumer_number"))
                    tietPlotOwner.setText(records.getString("plot_owner_name"))
                    tietParentRelation.setText(records.getString("relation_name"))
                    tietAddress.setText(records.getString("address"))
                    tietExistingMeterNo.setText(records.getString("meter_number"))
                    tietNoAndLocOfPlot.setText(records.getString("plot_location"))
                    tietHoldingNoOfBuilding.setText(records.getString("building_number"))
                    tietWardNo.setText(records.getString("ward_number"))
                    tietCategoryOfBuilding.setText(records.getString("building_category"))
                    tietMobileNumber.setText(records.getString("mobile_number"))
                    tietAadhaarNo.setText(records.getString("aadhaar_number"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // The loader is dismissed whatever the outcome of the parse, as in the list requests.
            loadingDialog.dismiss()
        }, ConsumerDetailsErrorListener(loadingDialog))

        val requestQueue = VolleyQueue.get(applicationContext)
        consumerDetailsRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
        requestQueue.add(consumerDetailsRequest)
    }

    /**
     * Posts the meter code returned by the meter search and fills serial number, make and size
     * from the status-true reply.
     */
    private fun getMeterDetails(conCode: String) {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        val meterDetailsRequest = MeterDetailsRequest(this, conCode, loadingDialog, Request.Method.POST, RestAPI.GET_METER_DETAILS, Response.Listener { response ->

            try {
                val jsonObject = JSONObject(response)

                if (jsonObject.getBoolean("status")) {
                    val records = jsonObject.getJSONObject("records")

                    // These overwrite any size or make chosen earlier from the fixed lists.
                    tietMeterSerialNo.setText(records.getString("meter_number"))
                    tietMeterMake.setText(records.getString("meter_make"))
                    tietSize.setText(records.getString("meter_size"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // This dismissal runs after both success and parse failure.
            loadingDialog.dismiss()
        }, MeterDetailsErrorListener(loadingDialog))

        val requestQueue = VolleyQueue.get(applicationContext)
        meterDetailsRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
        // The same 30000 ms, one-retry policy applies to all four lookup requests.
        requestQueue.add(meterDetailsRequest)
    }
}
