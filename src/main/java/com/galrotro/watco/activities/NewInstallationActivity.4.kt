package com.galrotro.watco.activities

import android.app.DatePickerDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galrotro.watco.R
import com.galrotro.watco.dialogs.ListDialog
import com.galrotro.watco.utils.activities.SignaturePadActivity
import com.galrotro.watco.utils.bin.GeneralBin
import com.google.android.material.card.MaterialCardView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textfield.TextInputEditText
import java.text.SimpleDateFormat
import java.util.Calendar

class NewInstallationActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var tietSubDivision: TextInputEditText
    private lateinit var tietSection: TextInputEditText
    private lateinit var tietConsumerNumber: TextInputEditText
    private lateinit var tietPlotOwner: TextInputEditText
    private lateinit var tietCategoryOfBuilding: TextInputEditText
    private lateinit var tietPresentConnection: TextInputEditText
    private lateinit var tietPresentConnectionType: TextInputEditText
    private lateinit var tietSize: TextInputEditText
    private lateinit var tietMeterMake: TextInputEditText
    private lateinit var tietMeterSerialNo: TextInputEditText
    private lateinit var tietDateOfInstallation: TextInputEditText
    private lateinit var mcvPhotoProof1: MaterialCardView
    private lateinit var mcvPhotoProof2: MaterialCardView
    private lateinit var tvBallValveTitle: TextView
    private lateinit var tvNRVUsedTitle: TextView
    private lateinit var tvOHTankProvisionTitle: TextView
    private lateinit var tvTwoNoFTAInstalledTitle: TextView
    private lateinit var tvUnionInstalledTitle: TextView
    private lateinit var rbBallValveYes: MaterialRadioButton
    private lateinit var rbBallValveNo: MaterialRadioButton
    private lateinit var rbNRVUsedYes: MaterialRadioButton
    private lateinit var rbNRVUsedNo: MaterialRadioButton
    private lateinit var rbOHTankProvisionYes: MaterialRadioButton
    private lateinit var rbOHTankProvisionNo: MaterialRadioButton
    private lateinit var rbTwoNoFTAInstalledYes: MaterialRadioButton
    private lateinit var rbTwoNoFTAInstalledNo: MaterialRadioButton
    private lateinit var rbUnionInstalledYes: MaterialRadioButton
    private lateinit var rbUnionInstalledNo: MaterialRadioButton
    private lateinit var viewLocationDetails: View
    private lateinit var viewConsumerDetails: View
    private lateinit var viewConnectionDetails: View
    private lateinit var viewNewMeterDetails: View
    private lateinit var viewSignatureDetails: View
    /**
     * Holds the installation date across openings of the picker; it starts at the current date and
     * time when the activity is created.
     */
    private val mCalendar = Calendar.getInstance()

    // Handles the clicks of the installation wizard: moving between its detail panels,
    // setting the validation tint of the radio groups and titles, and opening the photo,
    // signature, search, list and date pickers.
    override fun onClick(v: View?) {
        // A null view throws here, so this listener expects to be called only with a real clicked
        // view.
        when (v!!.id) {
            // Each back or next transition hides one panel and shows its neighbour, so one panel
            // stays visible as long as only these handlers change visibility.
            R.id.btnConnectionDetailsBack -> {
                viewConsumerDetails.visibility = View.VISIBLE
                viewConnectionDetails.visibility = View.GONE
            }
            R.id.btnConnectionDetailsNext -> {
                if (isOHTankProvision()) {
                    viewConnectionDetails.visibility = View.GONE
                    viewNewMeterDetails.visibility = View.VISIBLE
                    // Resetting the title and buttons to grey clears a danger tint left by an
                    // earlier failed attempt; without it the error colour would persist after a
                    // valid answer.
                    tvOHTankProvisionTitle.setTextColor(getColor(R.color.quantum_grey800))
                    // A one-entry ColorStateList also uses that colour as its default, so this
                    // tint applies in every button state, not only when enabled.
                    var bsl = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var bcl = intArrayOf(
                        getResources().getColor(R.color.colorPrimaryDark)
                    )
                    var bal = ColorStateList(bsl, bcl)
                    rbOHTankProvisionYes.setButtonTintList(bal)
                    rbOHTankProvisionNo.setButtonTintList(bal)
                    rbOHTankProvisionYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbOHTankProvisionNo.setTextColor(getColor(R.color.quantum_grey800))
                } else {
                    // The panel stays on connection details; only the colours change to mark the
                    // unanswered question.
                    tvOHTankProvisionTitle.setTextColor(getColor(R.color.colorDanger))
                    var bsl = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var bcl = intArrayOf(
                        getResources().getColor(R.color.colorDanger)
                    )
                    var bal = ColorStateList(bsl, bcl)
                    rbOHTankProvisionYes.setButtonTintList(bal)
                    rbOHTankProvisionNo.setButtonTintList(bal)
                    rbOHTankProvisionYes.setTextColor(getColor(R.color.colorDanger))
                    rbOHTankProvisionNo.setTextColor(getColor(R.color.colorDanger))
                }
            }
            R.id.btnConsumerDetailsBack -> {
                viewLocationDetails.visibility = View.VISIBLE
                viewConsumerDetails.visibility = View.GONE
            }
            R.id.btnConsumerDetailsNext -> {
                // Kotlin's `or` does not short-circuit, so all four validators run and each field
                // can show its own error at once; with `||` only the first failing field would be
                // flagged.
                if (!isConsumerNumber() or
                    !isPlotOwner() or
                    !isAddress() or
                    !isWardNo()
                ) {
                    return
                }
                // Reached only when every consumer field passed validation.
                viewConsumerDetails.visibility = View.GONE
                viewConnectionDetails.visibility = View.VISIBLE
            }
            // This goes back from the signature panel to new meter details.
            R.id.btnInstallationDetailsBack -> {
                viewNewMeterDetails.visibility = View.VISIBLE
                viewSignatureDetails.visibility = View.GONE
            }
            R.id.btnInstallationDetailsPreview -> {
                // Opens the preview without validating any field.
                startActivity(showPreview())
            }
            R.id.btnLocationDetailsNext -> {
                // `or` instead of `||` makes every location validator run, so all invalid fields
                // are flagged in one tap rather than one per tap.
                if (!isDivision() or
                    !isSubDivision() or
                    !isSection()
                ) {
                    return
                }
                // Reached only when division, sub-division and section all passed validation.
                viewLocationDetails.visibility = View.GONE
                viewConsumerDetails.visibility = View.VISIBLE
            }
            R.id.btnNewMeterDetailsBack -> {
                viewConnectionDetails.visibility = View.VISIBLE
                viewNewMeterDetails.visibility = View.GONE
            }
            R.id.btnNewMeterDetailsNext -> {
                // All three validators run because `or` does not short-circuit, and any failure
                // stops here before the radio groups below are checked.
                if (!isMeterSerialNo() or
                    !isDateOfInstallation() or
                    !isPVRNo()
                ) {
                    return
                }
                // Each radio-group check runs regardless of the others, so every group's title and
                // buttons are re-tinted on every tap, grey when answered and danger-coloured when
                // not.
                if (isUnionInstalled()) {
                    viewNewMeterDetails.visibility = View.GONE
                    viewSignatureDetails.visibility = View.VISIBLE
                    // Grey here undoes a danger tint from an earlier failed tap.
                    tvUnionInstalledTitle.setTextColor(getColor(R.color.quantum_grey800))
                    var bsl = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var bcl = intArrayOf(
                        getResources().getColor(R.color.colorPrimaryDark)
                    )
                    var bal = ColorStateList(bsl, bcl)
                    rbUnionInstalledYes.setButtonTintList(bal)
                    rbUnionInstalledNo.setButtonTintList(bal)
                    rbUnionInstalledYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbUnionInstalledNo.setTextColor(getColor(R.color.quantum_grey800))
                } else {
                    tvUnionInstalledTitle.setTextColor(getColor(R.color.colorDanger))
                    var bsl = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var bcl = intArrayOf(
                        getResources().getColor(R.color.colorDanger)
                    )
                    var bal = ColorStateList(bsl, bcl)
                    rbUnionInstalledYes.setButtonTintList(bal)
                    rbUnionInstalledNo.setButtonTintList(bal)
                    rbUnionInstalledYes.setTextColor(getColor(R.color.colorDanger))
                    rbUnionInstalledNo.setTextColor(getColor(R.color.colorDanger))
                }
                if (isBallValve()) {
                    viewNewMeterDetails.visibility = View.GONE
                    viewSignatureDetails.visibility = View.VISIBLE
                    // Grey here undoes a danger tint from an earlier failed tap.
                    tvBallValveTitle.setTextColor(getColor(R.color.quantum_grey800))
                    var bsl = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var bcl = intArrayOf(
                        getResources().getColor(R.color.colorPrimaryDark)
                    )
                    var bal = ColorStateList(bsl, bcl)
                    rbBallValveYes.setButtonTintList(bal)
                    rbBallValveNo.setButtonTintList(bal)
                    rbBallValveYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbBallValveNo.setTextColor(getColor(R.color.quantum_grey800))
                } else {
                    tvBallValveTitle.setTextColor(getColor(R.color.colorDanger))
                    var bsl = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var bcl = intArrayOf(
                        getResources().getColor(R.color.colorDanger)
                    )
                    var bal = ColorStateList(bsl, bcl)
                    rbBallValveYes.setButtonTintList(bal)
                    rbBallValveNo.setButtonTintList(bal)
                    rbBallValveYes.setTextColor(getColor(R.color.colorDanger))
                    rbBallValveNo.setTextColor(getColor(R.color.colorDanger))
                }
                if (isTwoNoFTAInstalled()) {
                    viewNewMeterDetails.visibility = View.GONE
                    viewSignatureDetails.visibility = View.VISIBLE
                    // Grey here undoes a danger tint from an earlier failed tap.
                    tvTwoNoFTAInstalledTitle.setTextColor(getColor(R.color.quantum_grey800))
                    var bsl = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var bcl = intArrayOf(
                        getResources().getColor(R.color.colorPrimaryDark)
                    )
                    var bal = ColorStateList(bsl, bcl)
                    rbTwoNoFTAInstalledYes.setButtonTintList(bal)
                    rbTwoNoFTAInstalledNo.setButtonTintList(bal)
                    rbTwoNoFTAInstalledYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbTwoNoFTAInstalledNo.setTextColor(getColor(R.color.quantum_grey800))
                } else {
                    tvTwoNoFTAInstalledTitle.setTextColor(getColor(R.color.colorDanger))
                    var bsl = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var bcl = intArrayOf(
                        getResources().getColor(R.color.colorDanger)
                    )
                    var bal = ColorStateList(bsl, bcl)
                    rbTwoNoFTAInstalledYes.setButtonTintList(bal)
                    rbTwoNoFTAInstalledNo.setButtonTintList(bal)
                    rbTwoNoFTAInstalledYes.setTextColor(getColor(R.color.colorDanger))
                    rbTwoNoFTAInstalledNo.setTextColor(getColor(R.color.colorDanger))
                }
                if (isNRVUsed()) {
                    viewNewMeterDetails.visibility = View.GONE
                    viewSignatureDetails.visibility = View.VISIBLE
                    // Grey here undoes a danger tint from an earlier failed tap.
                    tvNRVUsedTitle.setTextColor(getColor(R.color.quantum_grey800))
                    var bsl = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var bcl = intArrayOf(
                        getResources().getColor(R.color.colorPrimaryDark)
                    )
                    var bal = ColorStateList(bsl, bcl)
                    rbNRVUsedYes.setButtonTintList(bal)
                    rbNRVUsedNo.setButtonTintList(bal)
                    rbNRVUsedYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbNRVUsedNo.setTextColor(getColor(R.color.quantum_grey800))
                } else {
                    tvNRVUsedTitle.setTextColor(getColor(R.color.colorDanger))
                    var bsl = arrayOf<IntArray>(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    )
                    var bcl = intArrayOf(
                        getResources().getColor(R.color.colorDanger)
                    )
                    var bal = ColorStateList(bsl, bcl)
                    rbNRVUsedYes.setButtonTintList(bal)
                    rbNRVUsedNo.setButtonTintList(bal)
                    rbNRVUsedYes.setTextColor(getColor(R.color.colorDanger))
                    rbNRVUsedNo.setTextColor(getColor(R.color.colorDanger))
                }
            }
            R.id.mcvPhotoProof1 -> {
                takePhotoProof1()
            }
            R.id.mcvPhotoProof2 -> {
                takePhotoProof2()
            }
            R.id.mcvSignConsumer -> {
                // The "ID" extra and the request code are both 2 for the consumer signature and 1
                // for the executive one, so the two must be changed together.
                val intent = Intent(applicationContext, SignaturePadActivity::class.java)
                intent.putExtra("ID", "2")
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
                // Ids run "1" to "5" in list order; the dialog is given tietCategoryOfBuilding as
                // its target field.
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
                // SEARCH_COMMAND and the request code carry the same value, 10002 for consumer
                // number, 10003 for plot owner and 10004 for meter serial number, so the returning
                // result can be matched to its field.
                val intent = Intent(applicationContext, SearchActivity::class.java)
                intent.putExtra("SEARCH_COMMAND", 10002)
                startActivityForResult(
                    intent,
                    10002
                )
            }
            R.id.tietDateOfInstallation -> {
                // DatePicker and Calendar both number months from zero, so `month` is stored
                // unchanged; picking March gives month = 2 and Calendar.MONTH = 2.
                val date =
                    DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                        mCalendar.set(Calendar.YEAR, year)
                        mCalendar.set(Calendar.MONTH, month)
                        mCalendar.set(Calendar.DAY_OF_MONTH, day)
                        // Called only after year, month and day are all set, so it sees the
                        // complete picked date.
                        dateFormat()
                    }

                val datePickerDialog =
                    DatePickerDialog(
                        this@NewInstallationActivity,
                        R.style.CalenderDialogTheme,
                        date,
                        mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH)
                    )
                // The resource must be in yyyy/MM/dd form; otherwise parse throws ParseException
                // and the picker never opens.
                val minDateString = getString(R.string.minimum_date)
                // The pattern is parsed in the default locale and time zone, so the minimum date
                // is local midnight of that day.
                val sdf = SimpleDateFormat("yyyy/MM/dd")
                val minDateDate = sdf.parse(minDateString)
                // maxDate is the current time, so no future installation date can be picked.
                datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
                datePickerDialog.datePicker.minDate = minDateDate.time
                // A Dialog creates its window in its constructor, so the window exists here before
                // show().
                datePickerDialog.window!!.setGravity(Gravity.CENTER)
                datePickerDialog.show()
            }
            R.id.tietMeterMake -> {
                val binList = ArrayList<GeneralBin>()
                // Meter make offers a single choice.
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
                val intent = Intent(applicationContext, SearchActivity::class.java)
                intent.putExtra("SEARCH_COMMAND", 10004)
                startActivityForResult(
                    intent,
                    10004
                )
            }
            R.id.tietPlotOwner -> {
                val intent = Intent(applicationContext, SearchActivity::class.java)
                intent.putExtra("SEARCH_COMMAND", 10003)
                startActivityForResult(
                    intent,
                    10003
                )
            }
            R.id.tietPresentConnection -> {
                val binList = ArrayList<GeneralBin>()
                // Present connection offers two choices, ids "1" and "2".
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
                // Connection type offers two choices, ids "1" and "2".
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
                getSectionList()
            }
            R.id.tietSize -> {
                val binList = ArrayList<GeneralBin>()
                // Size offers a single choice.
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
}
