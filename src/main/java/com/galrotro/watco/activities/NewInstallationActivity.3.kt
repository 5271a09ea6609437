package com.galrotro.watco.activities

import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.galrotro.watco.R
import com.galrotro.watco.utils.DoubleClickListener
import com.galrotro.watco.utils.storage.db.DB
import com.galrotro.watco.utils.storage.local.PreferenceManager
import com.google.android.material.card.MaterialCardView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import java.util.Calendar

/**
 * Activity for recording a new installation across location, consumer, connection, new meter and
 * signature sections. Each section has its own Next and Back buttons, and the screen also holds
 * two photo proofs.
 */
class NewInstallationActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var tvBallValveTitle: TextView
    private lateinit var tvOHTankProvisionTitle: TextView
    private lateinit var tvUnionInstalledTitle: TextView
    private lateinit var tvNRVUsedTitle: TextView
    private lateinit var tvTwoNoFTAInstalledTitle: TextView
    private lateinit var imgPhotoProof1: ImageView
    private lateinit var imgPhotoProof2: ImageView
    private lateinit var viewSignatureDetails: View
    private lateinit var imgSignCustomer: ImageView
    private lateinit var imgSignExecutive: ImageView
    /**
     * Directory for the image files whose URIs init() builds. It must be set before init() runs.
     */
    private lateinit var mainDirectory: File
    private lateinit var uriFilePath1: Uri
    private lateinit var uriFilePath2: Uri
    private lateinit var mcvPhotoProof1: MaterialCardView
    private lateinit var mcvPhotoProof2: MaterialCardView
    private lateinit var viewLocationDetails: View
    private lateinit var viewConsumerDetails: View
    private lateinit var viewConnectionDetails: View
    private lateinit var viewNewMeterDetails: View
    private lateinit var rgTwoNoFTAInstalled: RadioGroup
    private lateinit var rbTwoNoFTAInstalledYes: MaterialRadioButton
    private lateinit var rbTwoNoFTAInstalledNo: MaterialRadioButton
    private lateinit var rbUnionInstalledYes: MaterialRadioButton
    private lateinit var rbUnionInstalledNo: MaterialRadioButton
    private lateinit var rgUnionInstalled: RadioGroup
    private lateinit var rgOHTankProvision: RadioGroup
    private lateinit var rbOHTankProvisionYes: MaterialRadioButton
    private lateinit var rbOHTankProvisionNo: MaterialRadioButton
    private lateinit var rgBallValve: RadioGroup
    private lateinit var rbBallValveYes: MaterialRadioButton
    private lateinit var rbBallValveNo: MaterialRadioButton
    private lateinit var rgNRVUsed: RadioGroup
    private lateinit var rbNRVUsedYes: MaterialRadioButton
    private lateinit var rbNRVUsedNo: MaterialRadioButton
    private lateinit var tilSubDivision: TextInputLayout
    private lateinit var tilSection: TextInputLayout
    private lateinit var tilDateOfInstallation: TextInputLayout
    private lateinit var tilMeterMake: TextInputLayout
    private lateinit var tilMeterSerialNo: TextInputLayout
    private lateinit var tilDivision: TextInputLayout
    private lateinit var tilSize: TextInputLayout
    private lateinit var tilUPVCPipeLength: TextInputLayout
    private lateinit var tilPlotOwner: TextInputLayout
    private lateinit var tilAddress: TextInputLayout
    private lateinit var tilHoldingNoOfBuilding: TextInputLayout
    private lateinit var tilCategoryOfBuilding: TextInputLayout
    private lateinit var tilMobileNumber: TextInputLayout
    private lateinit var tilConsumerNumber: TextInputLayout
    private lateinit var tilWardNo: TextInputLayout
    private lateinit var tilAadhaarNo: TextInputLayout
    private lateinit var tilReading: TextInputLayout
    private lateinit var tilPresentConnectionType: TextInputLayout
    private lateinit var tilPresentConnection: TextInputLayout
    private lateinit var tilOptionalConNo: TextInputLayout
    private lateinit var tilParentRelation: TextInputLayout
    private lateinit var tilPVRNo: TextInputLayout
    /**
     * Internal rather than private, so code elsewhere in this module can reach the sub-division
     * field.
     */
    internal lateinit var tietSubDivision: TextInputEditText
    private lateinit var tietSection: TextInputEditText
    private lateinit var tietDateOfInstallation: TextInputEditText
    private lateinit var tietMeterMake: TextInputEditText
    private lateinit var tietMeterSerialNo: TextInputEditText
    private lateinit var tietSize: TextInputEditText
    private lateinit var tietDivision: TextInputEditText
    private lateinit var tietPresentConnectionType: TextInputEditText
    private lateinit var tietUPVCPipeLength: TextInputEditText
    private lateinit var tietPlotOwner: TextInputEditText
    private lateinit var tietAddress: TextInputEditText
    private lateinit var tietNoAndLocOfPlot: TextInputEditText
    private lateinit var tietHoldingNoOfBuilding: TextInputEditText
    private lateinit var tietCategoryOfBuilding: TextInputEditText
    private lateinit var tietMobileNumber: TextInputEditText
    private lateinit var tietConsumerNumber: TextInputEditText
    private lateinit var tietWardNo: TextInputEditText
    private lateinit var tietAadhaarNo: TextInputEditText
    private lateinit var tietOptionalConNo: TextInputEditText
    private lateinit var tietPresentConnection: TextInputEditText
    private lateinit var tietReading: TextInputEditText
    private lateinit var tietParentRelation: TextInputEditText
    private lateinit var tietRemark: TextInputEditText
    private lateinit var tietPVRNo: TextInputEditText


    /**
     * Binds every view and wires every listener, so it must run after the content view is set.
     * Before that, findViewById returns null and the non-null assignments fail.
     */
    private fun init() {
        // Start each installation with empty signature and photo proof tables
        DB(applicationContext).emptyTable("SIGNATURE_TABLE")
        DB(applicationContext).emptyTable("IMAGE_PROOF_TABLE")

        val calender = Calendar.getInstance()
        val fileName: String = "IMG_" + calender.timeInMillis + ".jpg"
        // mainDirectory must already be assigned when init() runs, or this read throws
        // UninitializedPropertyAccessException. The file name is "IMG_" plus the epoch
        // milliseconds plus ".jpg".
        uriFilePath1 = Uri.fromFile(File(mainDirectory, fileName))

        val fileName2: String = "IMG_" + calender.timeInMillis + ".jpg"
        uriFilePath2 = Uri.fromFile(File(mainDirectory, fileName2))

        // The back arrow finishes the activity directly and does not go through onClick.
        val topAppBar = findViewById<Toolbar>(R.id.topAppBar)
        topAppBar.setNavigationIcon(R.drawable.ic_back_arrow)
        topAppBar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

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
        // This field is shown from the start, whatever visibility the layout gives it.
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

        // Passes the range 1 to 60000 for the PVR number field to limitEditText.
        limitEditText(tietPVRNo, 1, 60000)

        // This field stays focusable, so the first tap focuses it for typing and its click
        // listener fires only on later taps.
        tietPlotOwner.isFocusable = true
        // These fields are not focusable, so the soft keyboard never opens for them and a single
        // tap reaches the click listeners set further down, letting them act as pickers.
        tietCategoryOfBuilding.isFocusable = false
        tietPresentConnectionType.isFocusable = false

        // It is also not long-clickable, so the selection and paste menu cannot put text into it
        // either.
        tietConsumerNumber.isFocusable = false
        tietConsumerNumber.isLongClickable = false

        tietMeterSerialNo.isFocusable = false
        tietMeterSerialNo.isLongClickable = false
        tietMeterSerialNo.isClickable = true

        tietDateOfInstallation.isFocusable = false
        tietDateOfInstallation.isLongClickable = false

        // Every card, button and picker field shares this activity as its one click listener, so
        // each needs a distinct view id for the handler to tell them apart.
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

        // The five radio group listeners below differ only in the title and buttons they recolour.
        rgOHTankProvision.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkId: Int) {
                val rb = group.findViewById<View>(checkId) as RadioButton
                // Once any answer is chosen, the title turns to the success colour and both
                // buttons of the pair get the same tint and text colour. Nothing in init() sets
                // them back.
                if (rb.isChecked) {
                    tvOHTankProvisionTitle.setTextColor(getColor(R.color.colorSuccess))
                    // This has a single state entry keyed on state_enabled, holding
                    // colorPrimaryDark.
                    val states = arrayOf(
                        intArrayOf(android.R.attr.state_enabled)
                    )
                    val colors = intArrayOf(
                        resources.getColor(R.color.colorPrimaryDark)
                    )
                    val myList = ColorStateList(states, colors)
                    rbOHTankProvisionYes.buttonTintList = myList
                    rbOHTankProvisionNo.buttonTintList = myList
                    rbOHTankProvisionYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbOHTankProvisionNo.setTextColor(getColor(R.color.quantum_grey800))
                }
            }
        })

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
                    val myList = ColorStateList(states, colors)
                    rbUnionInstalledYes.buttonTintList = myList
                    rbUnionInstalledNo.buttonTintList = myList
                    rbUnionInstalledYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbUnionInstalledNo.setTextColor(getColor(R.color.quantum_grey800))
                }
            }
        })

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
                    val myList = ColorStateList(states, colors)
                    rbBallValveYes.buttonTintList = myList
                    rbBallValveNo.buttonTintList = myList
                    rbBallValveYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbBallValveNo.setTextColor(getColor(R.color.quantum_grey800))
                }
            }
        })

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
                    val myList = ColorStateList(states, colors)
                    rbTwoNoFTAInstalledYes.buttonTintList = myList
                    rbTwoNoFTAInstalledNo.buttonTintList = myList
                    rbTwoNoFTAInstalledYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbTwoNoFTAInstalledNo.setTextColor(getColor(R.color.quantum_grey800))
                }
            }
        })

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
                    val myList = ColorStateList(states, colors)
                    rbNRVUsedYes.buttonTintList = myList
                    rbNRVUsedNo.buttonTintList = myList
                    rbNRVUsedYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbNRVUsedNo.setTextColor(getColor(R.color.quantum_grey800))
                }
            }
        })

        // A double tap on the mobile number opens the search screen
        tietMobileNumber.setOnClickListener(object : DoubleClickListener() {
            // A single tap only focuses the field, so the number can still be typed in.
            override fun onSingleClick(v: View) {
                tietMobileNumber.requestFocus()
            }

            override fun onDoubleClick(v: View) {
                val searchIntent = Intent(applicationContext, SearchActivity::class.java)
                // The extra and the request code are both 10006. The picked result comes back
                // through onActivityResult under request code 10006, so a change here must match
                // the code checked there.
                searchIntent.putExtra("SEARCH_COMMAND", 10006)
                startActivityForResult(searchIntent, 10006)
            }
        })

        // Runs only after every view above has been bound.
        getLocation()
        var divisionName = PreferenceManager(applicationContext).getString("DIVISION_NAME")
        // The division field shows the name, then " #", then the id. For name "North" and id "12"
        // it reads "North #12".
        tietDivision.setText(divisionName + " #" + PreferenceManager(applicationContext).getString("DIVISION_ID"))
    }

}
