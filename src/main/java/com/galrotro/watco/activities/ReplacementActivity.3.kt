package com.galrotro.watco.activities

import android.content.res.ColorStateList
import android.content.Intent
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

/**
 * Multi-section replacement form covering location, consumer, connection, meter replacement and
 * signature details. The activity itself is the click listener for the cards, buttons and
 * picker-style fields registered in init.
 */
class ReplacementActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var mcvPhotoProof1: MaterialCardView
    private lateinit var mcvPhotoProof2: MaterialCardView

    //View Objects
    private lateinit var imgPhotoProof1: ImageView
    private lateinit var imgPhotoProof2: ImageView
    private lateinit var imgSignExecutive: ImageView
    private lateinit var imgSignCustomer: ImageView

    private lateinit var tilDivision: TextInputLayout
    private lateinit var tietDivision: TextInputEditText
    private lateinit var tilSubDivision: TextInputLayout
    private lateinit var tietSubDivision: TextInputEditText
    private lateinit var tilSection: TextInputLayout
    private lateinit var tietSection: TextInputEditText
    private lateinit var tilConsumerNumber: TextInputLayout
    private lateinit var tietConsumerNumber: TextInputEditText

    private lateinit var tilPlotOwner: TextInputLayout
    private lateinit var tietPlotOwner: TextInputEditText
    private lateinit var tilParentRelation: TextInputLayout
    private lateinit var tietParentRelation: TextInputEditText
    private lateinit var tilAddress: TextInputLayout
    private lateinit var tietAddress: TextInputEditText
    private lateinit var tietNoAndLocOfPlot: TextInputEditText
    private lateinit var tilHoldingNoOfBuilding: TextInputLayout
    private lateinit var tietHoldingNoOfBuilding: TextInputEditText
    private lateinit var tilWardNo: TextInputLayout
    private lateinit var tietWardNo: TextInputEditText
    private lateinit var tilCategoryOfBuilding: TextInputLayout
    private lateinit var tietCategoryOfBuilding: TextInputEditText
    private lateinit var tilMobileNumber: TextInputLayout
    private lateinit var tietMobileNumber: TextInputEditText
    private lateinit var tilAadhaarNo: TextInputLayout
    private lateinit var tietAadhaarNo: TextInputEditText
    private lateinit var tilOptionalConNo: TextInputLayout
    private lateinit var tietOptionalConNo: TextInputEditText

    private lateinit var tilPresentConnectionType: TextInputLayout
    private lateinit var tietPresentConnectionType: TextInputEditText
    private lateinit var tilExistingMeterNo: TextInputLayout
    private lateinit var tietExistingMeterNo: TextInputEditText
    private lateinit var tilReasonOfRemoval: TextInputLayout
    private lateinit var tietReasonOfRemoval: TextInputEditText
    private lateinit var tilDateOfReplacement: TextInputLayout
    private lateinit var tietDateOfReplacement: TextInputEditText
    private lateinit var tilReadingOfOldMeter: TextInputLayout
    private lateinit var tietReadingOfOldMeter: TextInputEditText
    private lateinit var tilMeterSerialNo: TextInputLayout
    private lateinit var tietMeterSerialNo: TextInputEditText
    private lateinit var tilMeterMake: TextInputLayout
    private lateinit var tietMeterMake: TextInputEditText
    private lateinit var tilSize: TextInputLayout
    private lateinit var tietSize: TextInputEditText
    private lateinit var tilUPVCPipeLength: TextInputLayout
    private lateinit var tietUPVCPipeLength: TextInputEditText
    private lateinit var tilPresentConnection: TextInputLayout
    private lateinit var tietPresentConnection: TextInputEditText

    private lateinit var rgOHTankProvision: RadioGroup
    private lateinit var rbOHTankProvisionYes: MaterialRadioButton
    private lateinit var rbOHTankProvisionNo: MaterialRadioButton
    private lateinit var rgUnionInstalled: RadioGroup
    private lateinit var rbUnionInstalledYes: MaterialRadioButton
    private lateinit var rbUnionInstalledNo: MaterialRadioButton
    private lateinit var rgBallValve: RadioGroup
    private lateinit var rbBallValveYes: MaterialRadioButton
    private lateinit var rbBallValveNo: MaterialRadioButton
    private lateinit var tvOHTankProvisionTitle: TextView
    private lateinit var tvUnionInstalledTitle: TextView
    private lateinit var tvBallValveTitle: TextView
    private lateinit var tvTwoNoFTAInstalledTitle: TextView
    private lateinit var rgTwoNoFTAInstalled: RadioGroup
    private lateinit var rbTwoNoFTAInstalledYes: MaterialRadioButton
    private lateinit var rbTwoNoFTAInstalledNo: MaterialRadioButton
    private lateinit var tvNRVUsedTitle: TextView
    private lateinit var rgNRVUsed: RadioGroup
    private lateinit var rbNRVUsedYes: MaterialRadioButton
    private lateinit var rbNRVUsedNo: MaterialRadioButton
    private lateinit var tietRemark: TextInputEditText

    private lateinit var tilPVRNo: TextInputLayout
    private lateinit var tietPVRNo: TextInputEditText

    private lateinit var viewLocationDetails: View
    private lateinit var viewConsumerDetails: View
    private lateinit var viewConnectionDetails: View
    private lateinit var viewMeterReplacementDetails: View
    private lateinit var viewSignatureDetails: View

    /**
     * Binds every view, sets field behaviour and registers listeners. It must run after the layout
     * is set, because each findViewById here needs the inflated views. Reading any lateinit field
     * before this runs throws UninitializedPropertyAccessException.
     */
    private fun init() {
        // Both capture tables are wiped each time init runs, so signatures and photo proofs from
        // an earlier form are not carried into this one. Any rows still in these tables are lost
        // at this point.
        DB(applicationContext).emptyTable("SIGNATURE_TABLE")
        DB(applicationContext).emptyTable("IMAGE_PROOF_TABLE")

        // The toolbar's back arrow closes this screen with finish().
        val towBarMain: Toolbar = findViewById<Toolbar>(R.id.topAppBar)
        towBarMain.setNavigationIcon(R.drawable.ic_back_arrow)
        towBarMain.setNavigationOnClickListener { finish() }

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
        // The photo proof cards are kept as fields, unlike the signature cards and buttons, which
        // are local to init.
        mcvPhotoProof2 = findViewById(R.id.mcvPhotoProof2)
        // The section containers are kept as fields so they stay reachable after init returns.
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
        // The optional consumer number field is forced visible here, whatever visibility the
        // layout gives it.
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


        // The location fields cannot take focus, so a tap goes straight to the click listener
        // registered below instead of first opening the keyboard.
        tietDivision.isFocusable = false
        tietSubDivision.isFocusable = false
        tietSection.isFocusable = false
        tietConsumerNumber.isFocusable = false

        // Plot owner and address stay typeable. The address field is also marked clickable, so a
        // tap both focuses it and can reach a click listener.
        tietPlotOwner.isFocusable = true
        tietAddress.isFocusable = true

        tietAddress.isClickable = true

        tietCategoryOfBuilding.isFocusable = false
        tietPresentConnectionType.isFocusable = false

        // The existing meter number is neither focusable nor clickable, and no click listener is
        // set on it, so a tap on it does nothing.
        tietExistingMeterNo.isFocusable = false
        tietExistingMeterNo.isClickable = false
        // Not focusable but clickable, so a single tap on the date reaches the click listener
        // registered at the date field below, without the keyboard appearing.
        tietDateOfReplacement.isFocusable = false
        tietDateOfReplacement.isClickable = true
        tietReasonOfRemoval.isFocusable = false
        tietMeterMake.isFocusable = false
        tietMeterSerialNo.isFocusable = false

        tietPresentConnectionType.isFocusable = false
        tietPresentConnectionType.isClickable = false


        // These cards and navigation buttons all share this activity's single click handler.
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


        // The picker-style fields share the same handler as the buttons.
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

        // Runs when an option in this group changes. The title switches to the success colour, and
        // both Yes and No get the same tint and grey text, so neither option stands out from the
        // other after a choice.
        rgOHTankProvision.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                val radioButton =
                    group.findViewById<View>(checkedId) as RadioButton

                // Acts only for a button that is now checked.
                if (radioButton.isChecked) {
                    tvOHTankProvisionTitle.setTextColor(getColor(R.color.colorSuccess))

                    // This list has one state entry, state_enabled, mapped to colorPrimaryDark, so
                    // an enabled button always gets that tint. It is rebuilt on every change.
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

        // Same handling as the overhead tank group, applied to the union installed title and
        // buttons.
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

        // Same handling as the overhead tank group, applied to the ball valve title and buttons.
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


        // Same handling as the overhead tank group, applied to the FTA installed title and
        // buttons.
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


        // Same handling as the overhead tank group, applied to the NRV used title and buttons.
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
            // A single tap only focuses the field, so the number can still be typed by hand.
            override fun onSingleClick(v: View) {
                tietMobileNumber.requestFocus()
            }

            override fun onDoubleClick(v: View) {
                val intent = Intent(
                    applicationContext,
                    SearchActivity::class.java
                )
                // The same value, 10006, is passed both as the search command and as the request
                // code. The result therefore comes back in onActivityResult with requestCode
                // 10006, and the two must be changed together.
                intent.putExtra(
                    "SEARCH_COMMAND",
                    10006
                )
                startActivityForResult(
                    intent,
                    10006
                )
            }
        })

        // Shows the stored division name and id joined by " #". For example, a name of "Central"
        // and an id of "4" give "Central #4".
        tietDivision.setText(
            PreferenceManager(applicationContext).getString(
                "DIVISION_NAME"
            ) + " #" + PreferenceManager(applicationContext).getString(
                "DIVISION_ID"
            )
        )
        // Runs last, after every view is bound and the division text is set.
        getLocation()
    }

}
