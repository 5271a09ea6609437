/*
 * Runs a five-panel form for recording a new meter installation: location, consumer, connection,
 * new meter and signature panels are shown one at a time, and each Next button reveals the
 * following panel only after that panel's checks pass. onCreate first empties a working folder on
 * external storage. init() then clears the signature and photo tables, binds every view and starts
 * location updates, which keep refreshing the stored latitude and longitude. Picker fields open
 * list dialogs, a date picker, the signature pad, the camera or a search screen. Their results
 * come back through onActivityResult, which either shows an image or calls a server lookup that
 * fills consumer or meter fields. The preview button packs every value, the last location fix and
 * both photo paths into an Intent for PreviewActivity.
 */
package com.galrotro.watco.activities

import android.app.DatePickerDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.text.Editable
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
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
import com.galrotro.watco.utils.MinMaxTextWatcher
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
 * Activity for recording a new installation across location, consumer, connection, new meter and
 * signature sections. Each section has its own Next and Back buttons, and the screen also holds
 * two photo proofs.
 *
 * Form screen for a new installation. Every lateinit field must be assigned before it is read, or
 * an UninitializedPropertyAccessException is thrown.
 *
 * Form screen whose field and radio-group values are packed into extras for PreviewActivity.
 *
 * Implements View.OnClickListener itself, so the activity can be passed as the click listener for
 * its own views.
 */
class NewInstallationActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Both photo URIs are lateinit, so reading one before it is assigned throws.
     */
    private lateinit var uriFilePath1: Uri
    /**
     * Points at the second camera output file. takePhotoProof2 gives it a fresh time-stamped name
     * before each capture, and both the request-code-4 branch of onActivityResult and showPreview
     * read its path.
     */
    private lateinit var uriFilePath2: Uri
    /**
     * The five panel views are switched between VISIBLE and GONE by onClick. Each Next or Back tap
     * hides one panel and shows its neighbour, so stepping through keeps a single panel on screen.
     */
    private lateinit var viewLocationDetails: View
    private lateinit var viewConnectionDetails: View
    private lateinit var viewSignatureDetails: View
    private lateinit var viewNewMeterDetails: View


    /**
     * Calendar.getInstance() takes the current time in the default time zone and locale once, when
     * the activity object is created; it keeps that time until changed.
     *
     * Holds the installation date across openings of the picker; it starts at the current date and
     * time when the activity is created.
     *
     * This is set to the current time when the activity is created, and it is what dateFormat()
     * writes.
     */
    private val mCalendar: Calendar = Calendar.getInstance()

    // UI elements: common
    private lateinit var mcvPhotoProof1: MaterialCardView
    private lateinit var mcvPhotoProof2: MaterialCardView
    private lateinit var imgPhotoProof1: ImageView
    private lateinit var imgPhotoProof2: ImageView
    /**
     * Show the decoded signatures returned from SignaturePadActivity. Request code 1 fills the
     * executive image and request code 2 fills the customer image.
     */
    private lateinit var imgSignExecutive: ImageView
    private lateinit var imgSignCustomer: ImageView

    private lateinit var viewConsumerDetails: View
    /**
     * Reading a lateinit field before it is assigned throws UninitializedPropertyAccessException,
     * so these must be bound before any listener or helper reads them.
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
    private lateinit var tilAadhaarNo: TextInputLayout
    private lateinit var tilConsumerNumber: TextInputLayout
    private lateinit var tilOptionalConNo: TextInputLayout
    private lateinit var tilPlotOwner: TextInputLayout
    private lateinit var tilParentRelation: TextInputLayout
    private lateinit var tilAddress: TextInputLayout
    private lateinit var tilCategoryOfBuilding: TextInputLayout
    private lateinit var tilHoldingNoOfBuilding: TextInputLayout
    private lateinit var tilWardNo: TextInputLayout
    private lateinit var tilMeterMake: TextInputLayout
    private lateinit var tilSection: TextInputLayout
    private lateinit var tilSubDivision: TextInputLayout
    private lateinit var tilDivision: TextInputLayout
    private lateinit var tilMeterSerialNo: TextInputLayout
    private lateinit var tilSize: TextInputLayout
    private lateinit var tilReading: TextInputLayout
    private lateinit var tilPresentConnection: TextInputLayout
    private lateinit var tilPresentConnectionType: TextInputLayout
    private lateinit var tilUPVCPipeLength: TextInputLayout
    private lateinit var tilPVRNo: TextInputLayout
    private lateinit var tilMobileNumber: TextInputLayout
    private lateinit var tilDateOfInstallation: TextInputLayout
    private lateinit var tietMeterMake: TextInputEditText
    private lateinit var tietSection: TextInputEditText
    /**
     * Unlike its neighbours, this field is internal rather than private, so other code in the same
     * module can reach it.
     */
    internal lateinit var tietSubDivision: TextInputEditText
    private lateinit var tietDivision: TextInputEditText
    private lateinit var tietRemark: TextInputEditText
    private lateinit var tietMeterSerialNo: TextInputEditText
    private lateinit var tietSize: TextInputEditText
    private lateinit var tietReading: TextInputEditText
    private lateinit var tietPresentConnection: TextInputEditText
    private lateinit var tietPresentConnectionType: TextInputEditText
    private lateinit var tietUPVCPipeLength: TextInputEditText
    private lateinit var tietPVRNo: TextInputEditText
    private lateinit var tietMobileNumber: TextInputEditText
    private lateinit var tietDateOfInstallation: TextInputEditText

    /**
     * These are the titles of the five yes/no questions, and their colour signals state. A choice
     * turns a title to the success colour, Next with no choice turns it to the danger colour, and
     * Next with a choice turns it grey.
     */
    private lateinit var tvBallValveTitle: TextView
    private lateinit var tvNRVUsedTitle: TextView
    private lateinit var tvTwoNoFTAInstalledTitle: TextView
    private lateinit var tvUnionInstalledTitle: TextView
    private lateinit var tvOHTankProvisionTitle: TextView
    /**
     * An unanswered group reports checkedRadioButtonId -1. The is...() checks turn that into a
     * failed check, and showPreview turns it into the not_available text.
     */
    private lateinit var rgBallValve: RadioGroup
    private lateinit var rgNRVUsed: RadioGroup
    private lateinit var rgTwoNoFTAInstalled: RadioGroup
    private lateinit var rgUnionInstalled: RadioGroup
    private lateinit var rgOHTankProvision: RadioGroup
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
    /**
     * Stays 0.0 until the first location callback delivers a fix.
     *
     * Zero stands for "no fix yet" and is passed on as is.
     */
    private var dLatitude: Double = 0.0
    /**
     * Written together with dLatitude from the same Location object, so the pair always describes
     * one fix.
     */
    private var dLongitude: Double = 0.0

    /**
     * Assigned in onCreate before init() runs, because init() and both takePhotoProof methods
     * build file URIs inside this folder.
     */
    private lateinit var mainDirectory: File
    /**
     * Holds the millisecond count taken in onCreate, as text, and is used only to name the
     * starting image URIs.
     */
    internal var fileName = ""

    /**
     * Order matters here. The folder is emptied and mainDirectory assigned before init(), which
     * reads mainDirectory to build URIs, and setContentView must come before init() binds views by
     * id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_installation)

        // An empty VM policy allows file:// URIs to be handed to other apps
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())

        // The working folder is Downloads/GalrotroWatco/temp in public external storage.
        val mainDirectoryRoot = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            ).path, "GalrotroWatco"
        )
        // Only this temp folder is kept in a field. The parent folder is used just to build the
        // path and is created by mkdirs when missing.
        mainDirectory = File(mainDirectoryRoot, "temp")

        // Start with an empty temporary folder
        if (mainDirectory.exists()) {
            // Each entry is deleted by name, one level deep. The folder itself can be removed only
            // once it is empty, because File.delete does not remove a non-empty directory.
            for (child in mainDirectory.list()) {
                File(mainDirectory, child).delete()
            }
            mainDirectory.delete()
        }
        // Recreates the temp folder and, if needed, its GalrotroWatco parent.
        mainDirectory.mkdirs()

        // init() wipes the signature and photo tables, binds views, wires listeners and starts
        // location updates, so by the time it returns every lateinit view field is set.
        init()
        val current = Calendar.getInstance()
        val now = current.timeInMillis
        // The same millis string names both starting files, so uriFilePath1 and uriFilePath2 point
        // at one path until a photo is taken. Each takePhotoProof call then replaces its own URI
        // with a new time-stamped name.
        fileName = "$now"
        uriFilePath1 = Uri.fromFile(File(mainDirectory, "IMG_$fileName.jpg"))
        uriFilePath2 = Uri.fromFile(File(mainDirectory, "IMG_$fileName.jpg"))
    }

    /**
     * Binds every view and makes picker fields non-focusable, so taps reach onClick instead of the
     * keyboard. It routes clicks to this activity and gives each of the five radio groups a
     * recolouring listener. It ends by starting location updates and filling the division from
     * preferences.
     */
    private fun init() {
        // Start each installation with empty signature and photo proof tables
        DB(applicationContext).emptyTable("SIGNATURE_TABLE")
        DB(applicationContext).emptyTable("IMAGE_PROOF_TABLE")

        // Both names come from one Calendar reading, so they are equal. onCreate replaces both
        // URIs again right after init() returns.
        val calender = Calendar.getInstance()
        val fileName: String = "IMG_" + calender.timeInMillis + ".jpg"
        uriFilePath1 = Uri.fromFile(File(mainDirectory, fileName))

        val fileName2: String = "IMG_" + calender.timeInMillis + ".jpg"
        uriFilePath2 = Uri.fromFile(File(mainDirectory, fileName2))

        val topAppBar = findViewById<Toolbar>(R.id.topAppBar)
        topAppBar.setNavigationIcon(R.drawable.ic_back_arrow)
        // The toolbar back arrow finishes the activity without asking, and the unsaved form values
        // are lost with it.
        topAppBar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // The signature cards, photo cards and step buttons are all handed this activity as click
        // listener. onClick tells them apart by view id.
        val mcvSignExecutive = findViewById<MaterialCardView>(R.id.mcvSignExecutive)
        val mcvSignConsumer = findViewById<MaterialCardView>(R.id.mcvSignConsumer)

        val btnLocationDetailsNext = findViewById<Button>(R.id.btnLocationDetailsNext)
        val btnConsumerDetailsNext = findViewById<Button>(R.id.btnConsumerDetailsNext)
        val btnConnectionDetailsNext = findViewById<Button>(R.id.btnConnectionDetailsNext)
        val btnNewMeterDetailsNext = findViewById<Button>(R.id.btnNewMeterDetailsNext)
        val btnInstallationDetailsPreview = findViewById<Button>(R.id.btnInstallationDetailsPreview)

        val btnConsumerDetailsBack = findViewById<Button>(R.id.btnConsumerDetailsBack)
        val btnConnectionDetailsBack = findViewById<Button>(R.id.btnConnectionDetailsBack)
        val btnNewMeterDetailsBack = findViewById<Button>(R.id.btnNewMeterDetailsBack)
        val btnInstallationDetailsBack = findViewById<Button>(R.id.btnInstallationDetailsBack)

        mcvPhotoProof1 = findViewById(R.id.mcvPhotoProof1)
        mcvPhotoProof2 = findViewById(R.id.mcvPhotoProof2)

        imgPhotoProof1 = findViewById(R.id.imgPhotoProof1)
        imgPhotoProof2 = findViewById(R.id.imgPhotoProof2)

        viewLocationDetails = findViewById(R.id.viewLocationDetails)
        viewConsumerDetails = findViewById(R.id.viewConsumerDetails)
        viewConnectionDetails = findViewById(R.id.viewConnectionDetails)
        viewNewMeterDetails = findViewById(R.id.viewNewMeterDetails)
        viewSignatureDetails = findViewById(R.id.viewSignatureDetails)

        imgSignExecutive = findViewById(R.id.imgSignExecutive)
        imgSignCustomer = findViewById(R.id.imgSignCustomer)

        tilDivision = findViewById(R.id.tilDivision)
        tietDivision = findViewById(R.id.tietDivision)
        tilSubDivision = findViewById(R.id.tilSubDivision)
        tietSubDivision = findViewById(R.id.tietSubDivision)
        tilSection = findViewById(R.id.tilSection)
        tietSection = findViewById(R.id.tietSection)
        tilDateOfInstallation = findViewById(R.id.tilDateOfInstallation)
        tietDateOfInstallation = findViewById(R.id.tietDateOfInstallation)
        tilMeterSerialNo = findViewById(R.id.tilMeterSerialNo)
        tietMeterSerialNo = findViewById(R.id.tietMeterSerialNo)
        tilMeterMake = findViewById(R.id.tilMeterMake)
        tietMeterMake = findViewById(R.id.tietMeterMake)
        tilSize = findViewById(R.id.tilSize)
        tietSize = findViewById(R.id.tietSize)
        tilReading = findViewById(R.id.tilReading)
        tietReading = findViewById(R.id.tietReading)
        tietRemark = findViewById(R.id.tietRemark)

        tilUPVCPipeLength = findViewById(R.id.tilUPVCPipeLength)
        tietUPVCPipeLength = findViewById(R.id.tietUPVCPipeLength)

        rbUnionInstalledYes = findViewById(R.id.rbUnionInstalledYes)
        rbUnionInstalledNo = findViewById(R.id.rbUnionInstalledNo)

        tilConsumerNumber = findViewById(R.id.tilConsumerNumber)
        tietConsumerNumber = findViewById(R.id.tietConsumerNumber)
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
        // The optional consumer number field is forced visible whatever visibility the layout
        // gives it.
        tilOptionalConNo.visibility = View.VISIBLE
        tilPresentConnectionType = findViewById(R.id.tilPresentConnectionType)
        tietPresentConnectionType = findViewById(R.id.tietPresentConnectionType)
        tilPresentConnection = findViewById(R.id.tilPresentConnection)
        tietPresentConnection = findViewById(R.id.tietPresentConnection)

        rgOHTankProvision = findViewById(R.id.rgOHTankProvision)
        rbOHTankProvisionYes = findViewById(R.id.rbOHTankProvisionYes)
        rbOHTankProvisionNo = findViewById(R.id.rbOHTankProvisionNo)

        rgUnionInstalled = findViewById(R.id.rgUnionInstalled)
        rbUnionInstalledYes = findViewById(R.id.rbUnionInstalledYes)
        rbUnionInstalledNo = findViewById(R.id.rbUnionInstalledNo)

        rgBallValve = findViewById(R.id.rgBallValve)
        rbBallValveYes = findViewById(R.id.rbBallValveYes)
        rbBallValveNo = findViewById(R.id.rbBallValveNo)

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

        tilPVRNo = findViewById(R.id.tilPVRNo)
        tietPVRNo = findViewById(R.id.tietPVRNo)

        // Keeps the PVR number within 1 to 60000 while typing. For example, 0 is rewritten to 1
        // and 70000 to 60000, while text that is not an integer only raises a toast.
        limitEditText(tietPVRNo, 1, 60000)

        // Fields filled from dialogs or searches are made non-focusable, so a tap does not raise
        // the keyboard but reaches onClick. Disabling long click also keeps the text-selection
        // menu from opening on them.
        tietPlotOwner.isFocusable = true
        tietCategoryOfBuilding.isFocusable = false
        tietPresentConnectionType.isFocusable = false

        tietConsumerNumber.isFocusable = false
        tietConsumerNumber.isLongClickable = false

        tietMeterSerialNo.isFocusable = false
        tietMeterSerialNo.isLongClickable = false
        tietMeterSerialNo.isClickable = true

        tietDateOfInstallation.isFocusable = false
        tietDateOfInstallation.isLongClickable = false

        mcvSignExecutive.setOnClickListener(this)
        mcvSignConsumer.setOnClickListener(this)

        mcvPhotoProof1.setOnClickListener(this)
        mcvPhotoProof2.setOnClickListener(this)

        btnLocationDetailsNext.setOnClickListener(this)
        btnConsumerDetailsNext.setOnClickListener(this)
        btnConnectionDetailsNext.setOnClickListener(this)
        btnNewMeterDetailsNext.setOnClickListener(this)
        btnInstallationDetailsPreview.setOnClickListener(this)

        btnConsumerDetailsBack.setOnClickListener(this)
        btnConnectionDetailsBack.setOnClickListener(this)
        btnNewMeterDetailsBack.setOnClickListener(this)
        btnInstallationDetailsBack.setOnClickListener(this)

        tietConsumerNumber.setOnClickListener(this)
        tietPlotOwner.setOnClickListener(this)
        tietMeterSerialNo.setOnClickListener(this)
        tietDateOfInstallation.setOnClickListener(this)
        tietDivision.setOnClickListener(this)
        tietSubDivision.setOnClickListener(this)
        tietSection.setOnClickListener(this)
        tietSize.setOnClickListener(this)
        tietMeterMake.setOnClickListener(this)

        tietPresentConnection.setOnClickListener(this)
        tietPresentConnectionType.setOnClickListener(this)
        tietCategoryOfBuilding.setOnClickListener(this)

        // Once a choice is made, the title turns to the success colour and both buttons drop any
        // danger tint that onClick may have set. The tint list has a single enabled state, so it
        // sets the colour of enabled buttons. The four listeners below repeat this for their own
        // groups.
        rgOHTankProvision.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkId: Int) {
                val rb = group.findViewById<View>(checkId) as RadioButton
                if (rb.isChecked) {
                    tvOHTankProvisionTitle.setTextColor(getColor(R.color.colorSuccess))
                    val states = arrayOf(
                        intArrayOf(android.R.attr.state_enabled)
                    )
                    val colors = intArrayOf(
                        resources.getColor(R.color.colorPrimaryDark)
                    )
                    val tintList = ColorStateList(states, colors)
                    rbOHTankProvisionYes.buttonTintList = tintList
                    rbOHTankProvisionNo.buttonTintList = tintList
                    rbOHTankProvisionYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbOHTankProvisionNo.setTextColor(getColor(R.color.quantum_grey800))
                }
            }
        })

        // Same recolouring as the OH tank group, applied to the union question's title and
        // buttons.
        rgUnionInstalled.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkId: Int) {
                val rb = group.findViewById<View>(checkId) as RadioButton
                if (rb.isChecked) {
                    tvUnionInstalledTitle.setTextColor(getColor(R.color.colorSuccess))
                    val states = arrayOf(
                        intArrayOf(android.R.attr.state_enabled)
                    )
                    val colors = intArrayOf(
                        resources.getColor(R.color.colorPrimaryDark)
                    )
                    val tintList = ColorStateList(states, colors)
                    rbUnionInstalledYes.buttonTintList = tintList
                    rbUnionInstalledNo.buttonTintList = tintList
                    rbUnionInstalledYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbUnionInstalledNo.setTextColor(getColor(R.color.quantum_grey800))
                }
            }
        })

        // Same recolouring, applied to the ball valve question.
        rgBallValve.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkId: Int) {
                val rb = group.findViewById<View>(checkId) as RadioButton
                if (rb.isChecked) {
                    tvBallValveTitle.setTextColor(getColor(R.color.colorSuccess))
                    val states = arrayOf(
                        intArrayOf(android.R.attr.state_enabled)
                    )
                    val colors = intArrayOf(
                        resources.getColor(R.color.colorPrimaryDark)
                    )
                    val tintList = ColorStateList(states, colors)
                    rbBallValveYes.buttonTintList = tintList
                    rbBallValveNo.buttonTintList = tintList
                    rbBallValveYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbBallValveNo.setTextColor(getColor(R.color.quantum_grey800))
                }
            }
        })

        // Same recolouring, applied to the two-number FTA question.
        rgTwoNoFTAInstalled.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkId: Int) {
                val rb = group.findViewById<View>(checkId) as RadioButton
                if (rb.isChecked) {
                    tvTwoNoFTAInstalledTitle.setTextColor(getColor(R.color.colorSuccess))
                    val states = arrayOf(
                        intArrayOf(android.R.attr.state_enabled)
                    )
                    val colors = intArrayOf(
                        resources.getColor(R.color.colorPrimaryDark)
                    )
                    val tintList = ColorStateList(states, colors)
                    rbTwoNoFTAInstalledYes.buttonTintList = tintList
                    rbTwoNoFTAInstalledNo.buttonTintList = tintList
                    rbTwoNoFTAInstalledYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbTwoNoFTAInstalledNo.setTextColor(getColor(R.color.quantum_grey800))
                }
            }
        })

        // Same recolouring, applied to the NRV question.
        rgNRVUsed.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkId: Int) {
                val rb = group.findViewById<View>(checkId) as RadioButton
                if (rb.isChecked) {
                    tvNRVUsedTitle.setTextColor(getColor(R.color.colorSuccess))
                    val states = arrayOf(
                        intArrayOf(android.R.attr.state_enabled)
                    )
                    val colors = intArrayOf(
                        resources.getColor(R.color.colorPrimaryDark)
                    )
                    val tintList = ColorStateList(states, colors)
                    rbNRVUsedYes.buttonTintList = tintList
                    rbNRVUsedNo.buttonTintList = tintList
                    rbNRVUsedYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbNRVUsedNo.setTextColor(getColor(R.color.quantum_grey800))
                }
            }
        })

        // A double tap on the mobile number opens the search screen
        tietMobileNumber.setOnClickListener(object : DoubleClickListener() {
            // A single tap only focuses the field, so the number can also be typed by hand.
            override fun onSingleClick(v: View) {
                tietMobileNumber.requestFocus()
            }

            override fun onDoubleClick(v: View) {
                val searchIntent = Intent(applicationContext, SearchActivity::class.java)
                searchIntent.putExtra("SEARCH_COMMAND", Values.SEARCH_CONSUMER_BY_MOB)
                // The result comes back under the SEARCH_CONSUMER_BY_MOB request code and is
                // passed to getConsumerDetails.
                startActivityForResult(searchIntent, Values.SEARCH_CONSUMER_BY_MOB)
            }
        })

        // Location updates start here and keep writing dLatitude and dLongitude. Until the first
        // fix arrives, showPreview passes 0.0 for both.
        getLocation()
        var divisionName = PreferenceManager(applicationContext).getString("DIVISION_NAME")
        // Shows the stored division as name, a space, '#' and id; for example, name "North" with
        // id "4" gives "North #4". Because the text is then not blank, isDivision passes without a
        // pick.
        tietDivision.setText(divisionName + " #" + PreferenceManager(applicationContext).getString("DIVISION_ID"))
    }

    // Handles the clicks of the installation wizard: moving between its detail panels,
    // setting the validation tint of the radio groups and titles, and opening the photo,
    // signature, search, list and date pickers.
    override fun onClick(v: View?) {
        // Each branch matches the clicked view's id. Ids not listed fall through with no effect.
        when (v!!.id) {
            // Back buttons only swap panel visibility. They run no checks and keep every entered
            // value.
            R.id.btnConnectionDetailsBack -> {
                viewConsumerDetails.visibility = View.VISIBLE
                viewConnectionDetails.visibility = View.GONE
            }
            R.id.btnConnectionDetailsNext -> {
                // Only the OH tank question gates this step. On success the panel advances and the
                // title, tint and labels return to the neutral dark and grey colours. On failure
                // they all turn to the danger colour and the panel stays.
                if (isOHTankProvision()) {
                    viewConnectionDetails.visibility = View.GONE
                    viewNewMeterDetails.visibility = View.VISIBLE
                    tvOHTankProvisionTitle.setTextColor(getColor(R.color.quantum_grey800))
                    var states = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var colors = intArrayOf(
                        getResources().getColor(R.color.colorPrimaryDark)
                    )
                    var tintList = ColorStateList(states, colors)
                    rbOHTankProvisionYes.setButtonTintList(tintList)
                    rbOHTankProvisionNo.setButtonTintList(tintList)
                    rbOHTankProvisionYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbOHTankProvisionNo.setTextColor(getColor(R.color.quantum_grey800))
                } else {
                    tvOHTankProvisionTitle.setTextColor(getColor(R.color.colorDanger))
                    var states = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var colors = intArrayOf(
                        getResources().getColor(R.color.colorDanger)
                    )
                    var tintList = ColorStateList(states, colors)
                    rbOHTankProvisionYes.setButtonTintList(tintList)
                    rbOHTankProvisionNo.setButtonTintList(tintList)
                    rbOHTankProvisionYes.setTextColor(getColor(R.color.colorDanger))
                    rbOHTankProvisionNo.setTextColor(getColor(R.color.colorDanger))
                }
            }
            R.id.btnConsumerDetailsBack -> {
                viewLocationDetails.visibility = View.VISIBLE
                viewConsumerDetails.visibility = View.GONE
            }
            R.id.btnConsumerDetailsNext -> {
                // Uses the non-short-circuit or, so all four checks run and each empty field gets
                // its own error. Every failing check requests focus, so focus ends on the last
                // failure; for example, an empty address and ward number leave focus on the ward
                // number.
                if (!isConsumerNumber() or
                    !isPlotOwner() or
                    !isAddress() or
                    !isWardNo()
                ) {
                    return
                }
                viewConsumerDetails.visibility = View.GONE
                viewConnectionDetails.visibility = View.VISIBLE
            }
            R.id.btnInstallationDetailsBack -> {
                viewNewMeterDetails.visibility = View.VISIBLE
                viewSignatureDetails.visibility = View.GONE
            }
            // The preview opens without checks of its own. Only the Next buttons validate, and
            // radio groups still unanswered arrive in the preview as not_available.
            R.id.btnInstallationDetailsPreview -> {
                startActivity(showPreview())
            }
            R.id.btnLocationDetailsNext -> {
                // Same non-short-circuit pattern: division, sub-division and section each show
                // their own select error when blank.
                if (!isDivision() or
                    !isSubDivision() or
                    !isSection()
                ) {
                    return
                }
                viewLocationDetails.visibility = View.GONE
                viewConsumerDetails.visibility = View.VISIBLE
            }
            R.id.btnNewMeterDetailsBack -> {
                viewConnectionDetails.visibility = View.VISIBLE
                viewNewMeterDetails.visibility = View.GONE
            }
            R.id.btnNewMeterDetailsNext -> {
                // The three text checks run first and return early on failure. The radio groups
                // are checked and painted only once these pass.
                if (!isMeterSerialNo() or
                    !isDateOfInstallation() or
                    !isPVRNo()
                ) {
                    return
                }
                // Each of the four groups is checked and painted separately, so one tap marks
                // every unanswered group, not just the first.
                if (isUnionInstalled()) {
                    tvUnionInstalledTitle.setTextColor(getColor(R.color.quantum_grey800))
                    var states = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var colors = intArrayOf(
                        getResources().getColor(R.color.colorPrimaryDark)
                    )
                    var tintList = ColorStateList(states, colors)
                    rbUnionInstalledYes.setButtonTintList(tintList)
                    rbUnionInstalledNo.setButtonTintList(tintList)
                    rbUnionInstalledYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbUnionInstalledNo.setTextColor(getColor(R.color.quantum_grey800))
                } else {
                    tvUnionInstalledTitle.setTextColor(getColor(R.color.colorDanger))
                    var states = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var colors = intArrayOf(
                        getResources().getColor(R.color.colorDanger)
                    )
                    var tintList = ColorStateList(states, colors)
                    rbUnionInstalledYes.setButtonTintList(tintList)
                    rbUnionInstalledNo.setButtonTintList(tintList)
                    rbUnionInstalledYes.setTextColor(getColor(R.color.colorDanger))
                    rbUnionInstalledNo.setTextColor(getColor(R.color.colorDanger))
                }
                if (isBallValve()) {
                    tvBallValveTitle.setTextColor(getColor(R.color.quantum_grey800))
                    var states = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var colors = intArrayOf(
                        getResources().getColor(R.color.colorPrimaryDark)
                    )
                    var tintList = ColorStateList(states, colors)
                    rbBallValveYes.setButtonTintList(tintList)
                    rbBallValveNo.setButtonTintList(tintList)
                    rbBallValveYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbBallValveNo.setTextColor(getColor(R.color.quantum_grey800))
                } else {
                    tvBallValveTitle.setTextColor(getColor(R.color.colorDanger))
                    var states = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var colors = intArrayOf(
                        getResources().getColor(R.color.colorDanger)
                    )
                    var tintList = ColorStateList(states, colors)
                    rbBallValveYes.setButtonTintList(tintList)
                    rbBallValveNo.setButtonTintList(tintList)
                    rbBallValveYes.setTextColor(getColor(R.color.colorDanger))
                    rbBallValveNo.setTextColor(getColor(R.color.colorDanger))
                }
                if (isTwoNoFTAInstalled()) {
                    tvTwoNoFTAInstalledTitle.setTextColor(getColor(R.color.quantum_grey800))
                    var states = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var colors = intArrayOf(
                        getResources().getColor(R.color.colorPrimaryDark)
                    )
                    var tintList = ColorStateList(states, colors)
                    rbTwoNoFTAInstalledYes.setButtonTintList(tintList)
                    rbTwoNoFTAInstalledNo.setButtonTintList(tintList)
                    rbTwoNoFTAInstalledYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbTwoNoFTAInstalledNo.setTextColor(getColor(R.color.quantum_grey800))
                } else {
                    tvTwoNoFTAInstalledTitle.setTextColor(getColor(R.color.colorDanger))
                    var states = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var colors = intArrayOf(
                        getResources().getColor(R.color.colorDanger)
                    )
                    var tintList = ColorStateList(states, colors)
                    rbTwoNoFTAInstalledYes.setButtonTintList(tintList)
                    rbTwoNoFTAInstalledNo.setButtonTintList(tintList)
                    rbTwoNoFTAInstalledYes.setTextColor(getColor(R.color.colorDanger))
                    rbTwoNoFTAInstalledNo.setTextColor(getColor(R.color.colorDanger))
                }
                if (isNRVUsed()) {
                    tvNRVUsedTitle.setTextColor(getColor(R.color.quantum_grey800))
                    var states = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var colors = intArrayOf(
                        getResources().getColor(R.color.colorPrimaryDark)
                    )
                    var tintList = ColorStateList(states, colors)
                    rbNRVUsedYes.setButtonTintList(tintList)
                    rbNRVUsedNo.setButtonTintList(tintList)
                    rbNRVUsedYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbNRVUsedNo.setTextColor(getColor(R.color.quantum_grey800))
                } else {
                    tvNRVUsedTitle.setTextColor(getColor(R.color.colorDanger))
                    var states = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var colors = intArrayOf(
                        getResources().getColor(R.color.colorDanger)
                    )
                    var tintList = ColorStateList(states, colors)
                    rbNRVUsedYes.setButtonTintList(tintList)
                    rbNRVUsedNo.setButtonTintList(tintList)
                    rbNRVUsedYes.setTextColor(getColor(R.color.colorDanger))
                    rbNRVUsedNo.setTextColor(getColor(R.color.colorDanger))
                }
                // The checks run again here to decide whether to advance. They only read the radio
                // groups and have no side effects, so they give the same answers as above.
                if (isUnionInstalled() && isBallValve() && isTwoNoFTAInstalled() && isNRVUsed()) {
                    viewNewMeterDetails.visibility = View.GONE
                    viewSignatureDetails.visibility = View.VISIBLE
                }
            }
            // The photo cards start the camera with request codes 3 and 4, which onActivityResult
            // maps back to the matching image view.
            R.id.mcvPhotoProof1 -> {
                takePhotoProof1()
            }
            R.id.mcvPhotoProof2 -> {
                takePhotoProof2()
            }
            // The ID extra matches the request code: "2" with 2 for the consumer here and "1" with
            // 1 for the executive below. onActivityResult looks up the SIGNATURE_TABLE row by that
            // same ID.
            R.id.mcvSignConsumer -> {
                val intent = Intent(applicationContext, SignaturePadActivity::class.java)
                intent.putExtra("ID", "2")
                // getTitle() passes this activity's title on as the pad's title.
                intent.putExtra("Title", getTitle())
                startActivityForResult(
                    intent,
                    2
                )
            }
            R.id.mcvSignExecutive -> {
                val intent = Intent(applicationContext, SignaturePadActivity::class.java)
                intent.putExtra("ID", "1")
                intent.putExtra("Title", getTitle())
                startActivityForResult(
                    intent,
                    1
                )
            }
            R.id.tietCategoryOfBuilding -> {
                // A fixed category list with ids 1 to 5. ListDialog is given
                // tietCategoryOfBuilding as its target field.
                val binList = ArrayList<GeneralBin>()
                binList.add(GeneralBin("1", "Domestic"))
                binList.add(GeneralBin("2", "APL"))
                binList.add(GeneralBin("3", "BPL"))
                binList.add(GeneralBin("4", "Commercial"))
                binList.add(GeneralBin("5", "Industrial"))

                val listDialog =
                    ListDialog(
                        this@NewInstallationActivity,
                        getString(R.string._category_of_building),
                        binList,
                        tietCategoryOfBuilding
                    )
                listDialog.show()
            }
            R.id.tietConsumerNumber -> {
                // Consumer-number search. A non-empty SEARCH_RESULT later triggers
                // getConsumerDetails.
                val intent = Intent(applicationContext, SearchActivity::class.java)
                intent.putExtra("SEARCH_COMMAND", Values.SEARCH_CONSUMER_BY_ID)
                startActivityForResult(
                    intent,
                    Values.SEARCH_CONSUMER_BY_ID
                )
            }
            R.id.tietDateOfInstallation -> {
                // DatePicker months and Calendar.MONTH are both zero-based, so the picked month is
                // stored unchanged; choosing the third month gives month 2. dateFormat then writes
                // the field.
                val date =
                    DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                        mCalendar.set(Calendar.YEAR, year)
                        mCalendar.set(Calendar.MONTH, month)
                        mCalendar.set(Calendar.DAY_OF_MONTH, day)
                        dateFormat()
                    }

                // The dialog opens on the date held in mCalendar, so a second opening shows the
                // last chosen date rather than today.
                val datePickerDialog =
                    DatePickerDialog(
                        this@NewInstallationActivity,
                        R.style.CalenderDialogTheme,
                        date,
                        mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH)
                    )
                // The minimum_date string resource must be in yyyy/MM/dd form, or
                // SimpleDateFormat.parse throws ParseException. This parser uses the default
                // locale and time zone.
                val minDateString = getString(R.string.minimum_date)
                val sdf = SimpleDateFormat("yyyy/MM/dd")
                val minDateDate = sdf.parse(minDateString)
                // maxDate is the moment the dialog opens, so future dates cannot be picked.
                datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
                datePickerDialog.datePicker.minDate = minDateDate.time
                datePickerDialog.window!!.setGravity(Gravity.CENTER)
                datePickerDialog.show()
            }
            R.id.tietMeterMake -> {
                val binList = ArrayList<GeneralBin>()
                // A single fixed make is offered, with id 1.
                binList.add(GeneralBin("1", "Baylan"))

                val listDialog =
                    ListDialog(
                        this@NewInstallationActivity,
                        getString(R.string.meter_make),
                        binList,
                        tietMeterMake
                    )
                listDialog.show()
            }
            R.id.tietMeterSerialNo -> {
                // Meter search. Its result goes to getMeterDetails, which fills the serial number,
                // make and size.
                val intent = Intent(applicationContext, SearchActivity::class.java)
                intent.putExtra("SEARCH_COMMAND", Values.SEARCH_METER)
                startActivityForResult(
                    intent,
                    Values.SEARCH_METER
                )
            }
            R.id.tietPlotOwner -> {
                // Tapping the plot owner opens a consumer search by name, whose result goes to the
                // same consumer lookup as the other searches.
                val intent = Intent(applicationContext, SearchActivity::class.java)
                intent.putExtra("SEARCH_COMMAND", Values.SEARCH_CONSUMER_BY_NAME)
                startActivityForResult(
                    intent,
                    Values.SEARCH_CONSUMER_BY_NAME
                )
            }
            R.id.tietPresentConnection -> {
                // Two fixed connection kinds, with ids 1 and 2.
                val binList = ArrayList<GeneralBin>()
                binList.add(GeneralBin("1", "Tap"))
                binList.add(GeneralBin("2", "Sump"))

                val listDialog =
                    ListDialog(
                        this@NewInstallationActivity,
                        getString(R.string._present_connection),
                        binList,
                        tietPresentConnection
                    )
                listDialog.show()
            }
            R.id.tietPresentConnectionType -> {
                val binList = ArrayList<GeneralBin>()
                binList.add(GeneralBin("1", "Temporary"))
                binList.add(GeneralBin("2", "Permanent"))

                val listDialog =
                    ListDialog(
                        this@NewInstallationActivity,
                        getString(R.string._present_connection_type),
                        binList,
                        tietPresentConnectionType
                    )
                listDialog.show()
            }
            R.id.tietSection -> {
                // Section and sub-division choices are fetched from the server each time the field
                // is tapped. This class keeps no copy of them.
                getSectionList()
            }
            R.id.tietSize -> {
                val binList = ArrayList<GeneralBin>()
                binList.add(GeneralBin("1", "15mm"))

                val listDialog =
                    ListDialog(
                        this@NewInstallationActivity,
                        getString(R.string._size),
                        binList,
                        tietSize
                    )
                listDialog.show()
            }
            R.id.tietSubDivision -> {
                getSubDivisionList()
            }
        }
    }

    // Handles the results returned by other activities (search results, photos and signature
    // images) and validates the division, sub-division, section, consumer number and plot owner inputs.
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Nothing happens unless resultCode is RESULT_OK, so a cancelled camera, signature pad or
        // search leaves the form unchanged.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // The numbered codes 1 to 4 are tested before the Values search codes. A search code
            // equal to one of them would be taken by the earlier branch.
            if (requestCode == 1) {
                // This requires the pad to return an Intent together with RESULT_OK, or data!!
                // throws. A missing signatureAvailable flag counts as false.
                val signatureAvailable = data!!.getBooleanExtra("signatureAvailable", false)
                if (signatureAvailable) {
                    val cursorSignature = DB(applicationContext).getWhere(
                        "SIGNATURE_TABLE", Values.SIGNATURE_TABLE_FIELD[0], "1"
                    )
                    // A count of 0 leaves the previous image in place. Column 1 of the cursor's
                    // current row holds Base64 text, which is decoded to bytes, then to a bitmap
                    // stretched with FIT_XY.
                    if (cursorSignature.count > 0) {
                        val decodedString =
                            Base64.decode(cursorSignature.getString(1), Base64.DEFAULT)
                        imgSignExecutive.scaleType = ImageView.ScaleType.FIT_XY
                        imgSignExecutive.setImageBitmap(
                            BitmapFactory.decodeByteArray(
                                decodedString,
                                0,
                                decodedString.size
                            )
                        )
                    }
                    // The cursor is closed whether or not a row was found.
                    cursorSignature.close()
                }
            } else if (requestCode == 2) {
                val signatureAvailable = data!!.getBooleanExtra("signatureAvailable", false)
                if (signatureAvailable) {
                    val cursorSignature = DB(applicationContext).getWhere(
                        "SIGNATURE_TABLE", Values.SIGNATURE_TABLE_FIELD[0], "2"
                    )
                    if (cursorSignature.count > 0) {
                        val decodedString =
                            Base64.decode(cursorSignature.getString(1), Base64.DEFAULT)
                        imgSignCustomer.scaleType = ImageView.ScaleType.FIT_XY
                        imgSignCustomer.setImageBitmap(
                            BitmapFactory.decodeByteArray(
                                decodedString,
                                0,
                                decodedString.size
                            )
                        )
                    }
                    cursorSignature.close()
                }
            } else if (requestCode == 3) {
                imgPhotoProof1.scaleType = ImageView.ScaleType.FIT_XY
                // The camera writes to the EXTRA_OUTPUT file set in takePhotoProof1, so the image
                // is read back from uriFilePath1. decodeFile returns null for a missing or
                // unreadable file, which leaves the view empty.
                val bitmap1 = BitmapFactory.decodeFile(uriFilePath1.path)
                imgPhotoProof1.setImageBitmap(bitmap1)
            } else if (requestCode == 4) {
                imgPhotoProof2.scaleType = ImageView.ScaleType.FIT_XY
                val bitmap2 = BitmapFactory.decodeFile(uriFilePath2.path)
                imgPhotoProof2.setImageBitmap(bitmap2)
            } else if (requestCode == Values.SEARCH_CONSUMER_BY_MOB) {
                // SEARCH_RESULT must be present, or !! throws. An empty string means nothing was
                // chosen, and no request is sent.
                if (data!!.getStringExtra("SEARCH_RESULT")!!.length > 0) {
                    getConsumerDetails(data.getStringExtra("SEARCH_RESULT")!!)
                }
            } else {
                when (requestCode) {
                    // Searches by id and by name feed the same consumer lookup as the mobile
                    // search above.
                    Values.SEARCH_CONSUMER_BY_ID -> {
                        if (data!!.getStringExtra("SEARCH_RESULT")!!.length > 0) {
                            getConsumerDetails(data.getStringExtra("SEARCH_RESULT")!!)
                        }
                    }
                    Values.SEARCH_CONSUMER_BY_NAME -> {
                        if (data!!.getStringExtra("SEARCH_RESULT")!!.length > 0) {
                            getConsumerDetails(data.getStringExtra("SEARCH_RESULT")!!)
                        }
                    }
                    Values.SEARCH_METER -> {
                        if (data!!.getStringExtra("SEARCH_RESULT")!!.length > 0) {
                            getMeterDetails(data.getStringExtra("SEARCH_RESULT")!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * The text checks share one shape. Blank or whitespace-only text sets the layout's error,
     * focuses the field with the cursor at the end and returns false; otherwise the error is
     * cleared and true returned. For example, "  " fails and " 4" passes.
     */
    private fun isDivision(): Boolean {
        val value = tietDivision.text.toString()
        return if (value.trim().isEmpty()) {
            tilDivision.setError(getString(R.string.select_division))
            tietDivision.requestFocus()
            tietDivision.setSelection(tietDivision.length())
            false
        } else {
            tilDivision.setError(null)
            true
        }
    }

    private fun isSubDivision(): Boolean {
        val value = tietSubDivision.text.toString()
        return if (value.trim().isEmpty()) {
            tilSubDivision.setError(getString(R.string.select_sub_division))
            tietSubDivision.requestFocus()
            tietSubDivision.setSelection(tietSubDivision.length())
            false
        } else {
            tilSubDivision.setError(null)
            true
        }
    }

    private fun isSection(): Boolean {
        val value = tietSection.text.toString()
        return if (value.trim().isEmpty()) {
            tilSection.setError(getString(R.string.select_section))
            tietSection.requestFocus()
            tietSection.setSelection(tietSection.length())
            false
        } else {
            tilSection.setError(null)
            true
        }
    }

    /**
     * Uses the generic invalid message, as do the remaining text checks.
     */
    private fun isConsumerNumber(): Boolean {
        val value = tietConsumerNumber.text.toString()
        return if (value.trim().isEmpty()) {
            tilConsumerNumber.setError(getString(R.string.invalid))
            tietConsumerNumber.requestFocus()
            tietConsumerNumber.setSelection(tietConsumerNumber.length())
            false
        } else {
            tilConsumerNumber.setError(null)
            true
        }
    }

    private fun isPlotOwner(): Boolean {
        val value = tietPlotOwner.text.toString()
        return if (value.trim().isEmpty()) {
            tilPlotOwner.setError(getString(R.string.invalid))
            tietPlotOwner.requestFocus()
            tietPlotOwner.setSelection(tietPlotOwner.length())
            false
        } else {
            tilPlotOwner.setError(null)
            true
        }
    }

    /**
     * Same rule as isDivision, written with an isValid flag instead of an if-expression.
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

    /**
     * With nothing chosen, checkedRadioButtonId is -1, findViewById(-1) finds no view and
     * indexOfChild(null) returns -1, so the check fails. Any chosen button gives index 0 or more.
     * No error text is set here; onClick paints the colours.
     */
    private fun isOHTankProvision(): Boolean{
        var isValid = true
        val rbOHTankProvision = rgOHTankProvision.indexOfChild(findViewById(rgOHTankProvision.checkedRadioButtonId))
        if(rbOHTankProvision < 0){
            isValid =false
        }
        return isValid
    }

    /**
     * Only blankness is tested, since the watcher from limitEditText keeps the 1 to 60000 range.
     * Focus is requested on the layout here rather than on the edit text.
     */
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

    /**
     * In this class the date text is set only by dateFormat, since the field is not focusable, so
     * any non-blank value is in yyyy/MM/dd form.
     */
    private fun isDateOfInstallation(): Boolean{
        var isValid = true
        val strDate = tietDateOfInstallation.text.toString()
        if(strDate.trim().isEmpty()){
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
        val strMeterSerialNo = tietMeterSerialNo.text.toString()
        if(strMeterSerialNo.trim().isEmpty()){
            tilMeterSerialNo.error = getString(R.string.invalid)
            tilMeterSerialNo.requestFocus()
            tietMeterSerialNo.setSelection(tietMeterSerialNo.length())
            isValid =false
        }else{
            tilMeterSerialNo.error = null
        }

        return isValid
    }

    /**
     * Same index test as isOHTankProvision. isBallValve, isTwoNoFTAInstalled and isNRVUsed below
     * repeat it for their own groups.
     */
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
     * With min 1 and max 60000, typing 0 rewrites the text to 1 and shows the minimum toast, and
     * 65000 becomes 60000 with the maximum toast. Each setText fires afterTextChanged again, but
     * the new text is in range, so the second pass changes nothing and the recursion stops.
     */
    private fun limitEditText(et: EditText, min: Int, max: Int) {
        et.addTextChangedListener(object : MinMaxTextWatcher(min, max) {
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                try {
                    // An empty field, or digits beyond Int range such as 99999999999, makes toInt
                    // throw NumberFormatException. The catch only shows the minimum toast and
                    // leaves the text as typed, so clearing the field also raises that toast.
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

            // This watcher acts only in afterTextChanged, once the edit is complete.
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
     * mainDirectory must be set before this runs; otherwise the access throws, the catch tells
     * the user and no camera opens.
     */
    private fun takePhotoProof1(){
        try {
            val calendar = Calendar.getInstance()
            val filePhoto1Name =  "IMG_"+ calendar.timeInMillis+".jpg"
            uriFilePath1 = Uri.fromFile(File(mainDirectory, filePhoto1Name))
            val intentPictureTaker1 = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intentPictureTaker1.putExtra(MediaStore.EXTRA_OUTPUT, uriFilePath1 )
            // Request code 3 ties the result to imgPhotoProof1 in onActivityResult.
            startActivityForResult(intentPictureTaker1,3)
        }catch (e: Exception){
            Toast.makeText(applicationContext, R.string.camera_unavailable, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Mirrors takePhotoProof1 for the second proof: a new time-stamped file, request code 4, and
     * the camera_unavailable toast if starting the camera throws, for example when no app handles
     * the capture intent.
     */
    private fun takePhotoProof2(){
        try {
            val calendar = Calendar.getInstance()
            val filePhoto2Name =  "IMG_"+ calendar.timeInMillis+".jpg"
            uriFilePath2 = Uri.fromFile(File(mainDirectory, filePhoto2Name))
            val intentPictureTaker2 = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intentPictureTaker2.putExtra(MediaStore.EXTRA_OUTPUT, uriFilePath2 )
            startActivityForResult(intentPictureTaker2,4)
        }catch (e: Exception){
            Toast.makeText(applicationContext, R.string.camera_unavailable, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Asks the fused provider for high-accuracy updates about every 10 s (interval 10000 ms) and
     * no more often than every 5 s. A null Looper delivers callbacks on the calling thread's
     * looper, here the main thread, so the fields are written on the UI thread.
     */
    private fun getLocation(){
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000

        val locationCallback: LocationCallback = object: LocationCallback(){

            override fun onLocationResult(locationResult: LocationResult) {
                val location: List<Location> = locationResult.locations
                // A batch can hold several fixes. The loop lets the last non-null one set both
                // coordinates.
                for(item: Location? in location){
                    if (item != null) {
                        dLatitude = item.latitude
                        dLongitude = item.longitude
                    }
                }
            }
        }

        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(locationRequest,locationCallback, null)

    }

    // Gathers the entered form values, the location and the image file paths
    // into an Intent for the preview screen.
    private fun showPreview(): Intent {
        // The extras keys come from Values.DATA_NEW_INSTALLATION at indexes 0 to 31, plus three
        // literal keys. PreviewActivity must read the same keys.
        val i = Intent(applicationContext, PreviewActivity::class.java)

        imgSignExecutive.buildDrawingCache()
        imgSignCustomer.buildDrawingCache()

        // Index 0 holds today's date as dd-MMM-yyyy in the default locale, not the picked
        // installation date, which goes under index 18 in yyyy/MM/dd form.
        i.putExtra(
            Values.DATA_NEW_INSTALLATION[0],
            SimpleDateFormat("dd-MMM-yyyy").format(Date()).toString()
        )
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

        // An unanswered group gives index -1 and sends the not_available string. Otherwise the
        // chosen button's label is sent, so the preview receives the visible wording rather than
        // an id.
        if (rgOHTankProvision.indexOfChild(findViewById(rgOHTankProvision.checkedRadioButtonId)) == -1) {
            i.putExtra(
                Values.DATA_NEW_INSTALLATION[17],
                getString(R.string.not_available)
            )
        } else {
            val singleRadioButton =
                findViewById<View>(rgOHTankProvision.checkedRadioButtonId) as MaterialRadioButton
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
        // The coordinates are sent as text, and "0.0" means no fix had arrived.
        i.putExtra(Values.DATA_NEW_INSTALLATION[30], dLatitude.toString())
        i.putExtra(Values.DATA_NEW_INSTALLATION[31], dLongitude.toString())
        i.putExtra("DATA_SET_TYPE", "NEW_INSTALLATION")
        // Only file paths travel to the preview. The images stay in the working folder, which
        // onCreate empties the next time this screen opens.
        i.putExtra("IMAGE_FILE_PATH_1", uriFilePath1.path)
        i.putExtra("IMAGE_FILE_PATH_2", uriFilePath2.path)

        return i
    }

	/**
	 * Locale.US keeps ASCII digits whatever the device locale, giving a four-digit year, then a
	 * two-digit month and day, separated by slashes.
	 */
	private fun dateFormat() {
		val myFormat = "yyyy/MM/dd"
		val sdf = SimpleDateFormat(myFormat, Locale.US)
		tietDateOfInstallation.setText(sdf.format(mCalendar.time))
	}

	/**
	 * Shows a loading dialog and POSTs to GET_SUB_DIVISION_LIST. When the JSON reply has status
	 * true, each records entry's id and name become a GeneralBin, and a ListDialog targeting
	 * tietSubDivision opens. The dialog is dismissed after the try block, so it also closes on a
	 * false status or a JSONException. Network errors go to SubDivisionListErrorListener, which
	 * receives the same dialog.
	 */
	private fun getSubDivisionList() {
		val loadingDialog = LoadingDialog(this@NewInstallationActivity)
		loadingDialog.show()
		val request = SubDivisionListStringRequest(
			this@NewInstallationActivity, loadingDialog,
			Request.Method.POST, RestAPI.GET_SUB_DIVISION_LIST,
			Response.Listener { response ->
				try {
					val jsonObject = JSONObject(response)
					// A false status shows no list and no message from this listener.
					if (jsonObject.getBoolean("status")) {
						val preferenceManager = PreferenceManager(applicationContext)
						// Sets two preference flags, neither of which is read in this class.
						preferenceManager.setBoolean("IS_GET_SUB_DIVISION_LIST", true)
						val jsonArray = jsonObject.getJSONArray("records")
						val areaList = ArrayList<GeneralBin>()
						for (index in 0 until jsonArray.length()) {
							areaList.add(
								GeneralBin(
									jsonArray.getJSONObject(index).getString("id"),
									jsonArray.getJSONObject(index).getString("name")
								)
							)
						}
						preferenceManager.setBoolean("IS_LIST_OF_AREA", true)
						ListDialog(
							this@NewInstallationActivity,
							getString(R.string._sub_division),
							areaList,
							tietSubDivision
						).show()
					}
				} catch (e: JSONException) {
					e.printStackTrace()
				}
				loadingDialog.dismiss()
			},
			SubDivisionListErrorListener(loadingDialog)
		)
		val requestQueue = VolleyQueue.get(applicationContext)
		// Each attempt times out after 30000 ms, using Volley's default retry count and backoff
		// multiplier.
		request.retryPolicy = DefaultRetryPolicy(
			30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
		)
		requestQueue.add(request)
	}

	/**
	 * Same flow as getSubDivisionList, but against GET_SECTION_LIST and filling tietSection. It
	 * sets IS_GET_SECTION_LIST and the shared IS_LIST_OF_AREA flag.
	 */
	private fun getSectionList() {
		val loadingDialog = LoadingDialog(this@NewInstallationActivity)
		loadingDialog.show()
		val request = SectionListStringRequest(
			this@NewInstallationActivity, loadingDialog,
			Request.Method.POST, RestAPI.GET_SECTION_LIST,
			Response.Listener { response ->
				try {
					val jsonObject = JSONObject(response)
					if (jsonObject.getBoolean("status")) {
						val preferenceManager = PreferenceManager(applicationContext)
						preferenceManager.setBoolean("IS_GET_SECTION_LIST", true)
						val jsonArray = jsonObject.getJSONArray("records")
						val sectionList = ArrayList<GeneralBin>()
						for (index in 0 until jsonArray.length()) {
							sectionList.add(
								GeneralBin(
									jsonArray.getJSONObject(index).getString("id"),
									jsonArray.getJSONObject(index).getString("name")
								)
							)
						}
						preferenceManager.setBoolean("IS_LIST_OF_AREA", true)
						ListDialog(
							this@NewInstallationActivity,
							getString(R.string._section),
							sectionList,
							tietSection
						).show()
					}
				} catch (e: JSONException) {
					e.printStackTrace()
				}
				loadingDialog.dismiss()
			},
			SectionListErrorListener(loadingDialog)
		)
		val requestQueue = VolleyQueue.get(applicationContext)
		request.retryPolicy = DefaultRetryPolicy(
			30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
		)
		requestQueue.add(request)
	}

	/**
	 * Passes conCode, the chosen search result, to ConsumerDetailsStringRequest for
	 * GET_CONSUMER_DETAILS. On status true it copies eleven values from the records object into
	 * the consumer fields. The loading dialog is dismissed whatever the parse outcome.
	 */
	private fun getConsumerDetails(conCode: String) {
		val loadingDialog = LoadingDialog(this)
		loadingDialog.show()
		val request = ConsumerDetailsStringRequest(this, conCode,
			loadingDialog, Request.Method.POST, RestAPI.GET_CONSUMER_DETAILS,
			{ response ->
				try {
					val jsonObject = JSONObject(response)
					if (jsonObject.getBoolean("status")) {
						val consumerObject = jsonObject.getJSONObject("records")
						// getString throws JSONException on a missing key, so fields are written
						// in order until the first missing one. Fields already written keep their
						// new values, and the rest keep what they had.
						tietConsumerNumber.setText(consumerObject.getString("consumer_number"))
						tietPlotOwner.setText(consumerObject.getString("plot_owner_name"))
						tietParentRelation.setText(consumerObject.getString("relation_name"))
						tietAddress.setText(consumerObject.getString("address"))
						tietNoAndLocOfPlot.setText(consumerObject.getString("plot_location"))
						tietHoldingNoOfBuilding.setText(consumerObject.getString("building_number"))
						tietWardNo.setText(consumerObject.getString("ward_number"))
						tietCategoryOfBuilding.setText(consumerObject.getString("building_category"))
						tietMobileNumber.setText(consumerObject.getString("mobile_number"))
						tietAadhaarNo.setText(consumerObject.getString("aadhaar_number"))
						// available_consumer_number fills the optional consumer number field made
						// visible in init().
						tietOptionalConNo.setText(consumerObject.getString("available_consumer_number"))
					}
				} catch (exception: JSONException) {
					exception.printStackTrace()
				}
				loadingDialog.dismiss()
			}, ConsumerDetailsErrorListener(loadingDialog)
		)
		val requestQueue = VolleyQueue.get(applicationContext)
		request.retryPolicy = DefaultRetryPolicy(
			30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
			DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
		)
		requestQueue.add(request)
	}

	/**
	 * Same pattern for meters: the chosen result goes to GET_METER_DETAILS, and the serial number,
	 * make and size are copied from records, stopping at the first missing key.
	 */
	private fun getMeterDetails(conCode: String) {
		val loadingDialog = LoadingDialog(this)
		loadingDialog.show()
		val request = MeterDetailsStringRequest(this, conCode,
			loadingDialog, Request.Method.POST, RestAPI.GET_METER_DETAILS,
			{ response ->
				try {
					val jsonObject = JSONObject(response)
					if (jsonObject.getBoolean("status")) {
						val meterObject = jsonObject.getJSONObject("records")
						tietMeterSerialNo.setText(meterObject.getString("meter_number"))
						tietMeterMake.setText(meterObject.getString("meter_make"))
						tietSize.setText(meterObject.getString("meter_size"))
					}
				} catch (exception: JSONException) {
					exception.printStackTrace()
				}
				loadingDialog.dismiss()
			}, MeterDetailsErrorListener(loadingDialog)
		)
		val requestQueue = VolleyQueue.get(applicationContext)
		request.retryPolicy = DefaultRetryPolicy(
			30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
			DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
		)
		requestQueue.add(request)
	}
}
