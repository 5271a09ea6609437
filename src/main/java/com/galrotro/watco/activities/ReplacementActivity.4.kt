package com.galrotro.watco.activities

import android.app.DatePickerDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.DatePicker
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

class ReplacementActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * This starts at the current date and time, so the first picker opens on today.
     */
    private val mCalendar = Calendar.getInstance()

    private lateinit var tietCategoryOfBuilding: TextInputEditText
    private lateinit var tietConsumerNumber: TextInputEditText
    private lateinit var tietDateOfReplacement: TextInputEditText
    private lateinit var tietMeterMake: TextInputEditText
    private lateinit var tietMeterSerialNo: TextInputEditText
    private lateinit var tietPlotOwner: TextInputEditText
    private lateinit var tietPresentConnection: TextInputEditText
    private lateinit var tietPresentConnectionType: TextInputEditText
    private lateinit var tietReasonOfRemoval: TextInputEditText
    private lateinit var tietSection: TextInputEditText
    private lateinit var tietSize: TextInputEditText
    lateinit var tietSubDivision: TextInputEditText

    private lateinit var tvBallValveTitle: TextView
    private lateinit var tvNRVUsedTitle: TextView
    private lateinit var tvOHTankProvisionTitle: TextView
    private lateinit var tvTwoNoFTAInstalledTitle: TextView
    private lateinit var tvUnionInstalledTitle: TextView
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

    private lateinit var mcvPhotoProof1: MaterialCardView
    private lateinit var mcvPhotoProof2: MaterialCardView

    private lateinit var viewLocationDetails: View
    private lateinit var viewConsumerDetails: View
    private lateinit var viewConnectionDetails: View
    private lateinit var viewMeterReplacementDetails: View
    private lateinit var viewSignatureDetails: View

    // Handles the form's buttons and fields: moves between the detail sections, tints the
    // radio options and opens pickers, search screens and the signature pad.
    override fun onClick(view: View?) {

        // A null view throws here because of the non-null assertion. Every id handled below
        // belongs to a view that sends its clicks to this activity.
        when (view!!.id) {

            R.id.tietCategoryOfBuilding -> {

                // Each option pairs an id string with its label. The ids run from "1" in list
                // order, and the target field is passed to the dialog.
                val items = ArrayList<GeneralBin>()
                items.add(GeneralBin("1", "Domestic"))

                items.add(GeneralBin("2", "APL"))

                items.add(GeneralBin("3", "BPL"))

                items.add(GeneralBin("4", "Commercial"))

                items.add(GeneralBin("5", "Industrial"))

                val dialog = ListDialog(
                    this,
                        getString(R.string._category_of_building),
                        items,
                        tietCategoryOfBuilding
                )

                dialog.show()
            }


  R.id.tietMeterMake -> {

      val items = ArrayList<GeneralBin>()
      // The dialog is shown even with one option, so the field is still filled through the same
      // picker.
      items.add(GeneralBin("1", "Baylan"))


      val dialog = ListDialog(
              this,
              getString(R.string.meter_make),
              items,
              tietMeterMake
      )
      dialog.show()
  }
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
R.id.tietSize -> {

                val items = ArrayList<GeneralBin>()
                // One size is offered, and it still goes through the list dialog like the other
                // fixed lists.
                items.add(GeneralBin("1", "15mm"))

                val dialog = ListDialog(
                        this,
                        getString(R.string._size),
                        items,
                        tietSize
                )
                dialog.show()
            }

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
  // Sub-division and section options come from helper methods instead of a fixed list built here.
  R.id.tietSubDivision -> {

      getSubDivisionList()
  }
            R.id.tietSection -> {

                getSectionList()
            }
            R.id.tietConsumerNumber -> {

                // Search command and request code for consumer numbers
                val intent = Intent(applicationContext, SearchActivity::class.java)
                // Each search uses one number for both the "SEARCH_COMMAND" extra and the request
                // code: 10002 for consumer number, 10003 for plot owner and 10004 for meter serial
                // number.
                intent.putExtra("SEARCH_COMMAND", 10002)
                startActivityForResult(intent, 10002)
            }

            R.id.tietPlotOwner -> {

                // Search command and request code for plot owners
                val intent = Intent(applicationContext, SearchActivity::class.java)
                intent.putExtra("SEARCH_COMMAND", 10003)
                startActivityForResult(intent, 10003)
            }
            R.id.tietMeterSerialNo -> {

                // Search command and request code for meter serial numbers
                val intent = Intent(applicationContext, SearchActivity::class.java)
                intent.putExtra("SEARCH_COMMAND", 10004)
                startActivityForResult(intent, 10004)
            }
            R.id.mcvPhotoProof1->
            {
                takePhotoProof1()

            }
            R.id.mcvPhotoProof2->
            {
                takePhotoProof2()

            }

            R.id.mcvSignExecutive -> {

                val intent = Intent(applicationContext, SignaturePadActivity::class.java)
                // The two signature pads are told apart by the "ID" extra and the request code. ID
                // "1" with request code 1 is the executive, and "2" with 2 is the consumer. Both
                // receive the activity's title.
                intent.putExtra("ID", "1")
                intent.putExtra("Title", title)
                startActivityForResult(intent, 1)
            }

            R.id.mcvSignConsumer -> {

                val intent = Intent(applicationContext, SignaturePadActivity::class.java)
                intent.putExtra("ID", "2")
                intent.putExtra("Title", title)
                startActivityForResult(intent, 2)

            }

            // The sections run in this order: location, consumer, connection, meter replacement,
            // signature. Each Next hides the current section and shows the following one.
            R.id.btnLocationDetailsNext -> {

                val statusList = ArrayList<Boolean>()
                statusList.add(isDivision())
                statusList.add(isSubDivision())
                statusList.add(isSection())

                // Every check is added to the list before this test, so all of them run even when
                // an earlier one fails. The section only changes when none of them returned false.
                if (statusList.any { !it }) {
                    return
                }

                viewLocationDetails.visibility = View.GONE
                viewConsumerDetails.visibility = View.VISIBLE
            }
            R.id.btnConsumerDetailsNext -> {

                // The same all-checks-first pattern is used here for the four consumer fields.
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
            R.id.btnConnectionDetailsNext -> {

                val statusList = ArrayList<Boolean>()
                statusList.add(isPresentConnection())

                if (statusList.any { !it }) {
                    return
                }

                // This is checked only after the present connection passes. On failure the branch
                // returns, so the connection section stays in view with the question marked in
                // red.
                if (isOHTankProvision() ) {

                    viewConnectionDetails.visibility = View.GONE
                    viewMeterReplacementDetails.visibility = View.VISIBLE
                    tvOHTankProvisionTitle.setTextColor(getColor(R.color.quantum_grey800))
                    // A single state with a single colour gives the radio buttons one tint while
                    // they are enabled. The grey text and primary tint restore the normal look
                    // after an earlier red failure.
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorPrimaryDark))
                    val myList = ColorStateList(states, colors)
                    rbOHTankProvisionYes.buttonTintList = myList
                    rbOHTankProvisionNo.buttonTintList = myList
                    rbOHTankProvisionYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbOHTankProvisionNo.setTextColor(getColor(R.color.quantum_grey800))

                }
                else{
                    // Red on the title, both radio tints and both labels marks the unanswered
                    // question. The return keeps the current section shown.
                    tvOHTankProvisionTitle.setTextColor(getColor(R.color.colorDanger))
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorDanger))
                    val myList = ColorStateList(states, colors)
                    rbOHTankProvisionYes.buttonTintList = myList
                    rbOHTankProvisionNo.buttonTintList = myList
                    rbOHTankProvisionYes.setTextColor(getColor(R.color.colorDanger))
                    rbOHTankProvisionNo.setTextColor(getColor(R.color.colorDanger))
                    return
                }
            }

            R.id.btnMeteReplacementDetailsNext -> {

                // The four field checks must all pass before any Yes/No question is looked at. A
                // failure returns with the section unchanged.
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
                // signature section sits inside each passing branch rather than after all four.
                if (isUnionInstalled() ) {
                    viewMeterReplacementDetails.visibility = View.GONE
                    viewSignatureDetails.visibility = View.VISIBLE
                    tvUnionInstalledTitle.setTextColor(getColor(R.color.quantum_grey800))
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorPrimaryDark))
                    val myList = ColorStateList(states, colors)
                    rbUnionInstalledYes.buttonTintList = myList
                    rbUnionInstalledNo.buttonTintList = myList
                    rbUnionInstalledYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbUnionInstalledNo.setTextColor(getColor(R.color.quantum_grey800))
                }
                else{
                    // In this failure branch the title and both radio buttons turn red, but there
                    // is no return, so the checks below still run.
                    tvUnionInstalledTitle.setTextColor(getColor(R.color.colorDanger))
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorDanger))
                    val myList = ColorStateList(states, colors)
                    rbUnionInstalledYes.buttonTintList = myList
                    rbUnionInstalledNo.buttonTintList = myList
                    rbUnionInstalledYes.setTextColor(getColor(R.color.colorDanger))
                    rbUnionInstalledNo.setTextColor(getColor(R.color.colorDanger))
                }



                if (isBallValve() ) {
                    viewMeterReplacementDetails.visibility = View.GONE
                    viewSignatureDetails.visibility = View.VISIBLE
                    tvBallValveTitle.setTextColor(getColor(R.color.quantum_grey800))
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorPrimaryDark))
                    val myList = ColorStateList(states, colors)
                    rbBallValveYes.buttonTintList = myList
                    rbBallValveNo.buttonTintList = myList
                    rbBallValveYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbBallValveNo.setTextColor(getColor(R.color.quantum_grey800))
                }

                else{
                    tvBallValveTitle.setTextColor(getColor(R.color.colorDanger))
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorDanger))
                    val myList = ColorStateList(states, colors)
                    rbBallValveYes.buttonTintList = myList
                    rbBallValveNo.buttonTintList = myList
                    rbBallValveYes.setTextColor(getColor(R.color.colorDanger))
                    rbBallValveNo.setTextColor(getColor(R.color.colorDanger))


                }


                if (isTwoNoFTAInstalled() ) {
                    viewMeterReplacementDetails.visibility = View.GONE
                    viewSignatureDetails.visibility = View.VISIBLE
                    tvTwoNoFTAInstalledTitle.setTextColor(getColor(R.color.quantum_grey800))
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorPrimaryDark))
                    val myList = ColorStateList(states, colors)
                    rbTwoNoFTAInstalledYes.buttonTintList = myList
                    rbTwoNoFTAInstalledNo.buttonTintList = myList
                    rbTwoNoFTAInstalledYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbTwoNoFTAInstalledNo.setTextColor(getColor(R.color.quantum_grey800))

                }
                else{
                    tvTwoNoFTAInstalledTitle.setTextColor(getColor(R.color.colorDanger))
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorDanger))
                    val myList = ColorStateList(states, colors)
                    rbTwoNoFTAInstalledYes.buttonTintList = myList
                    rbTwoNoFTAInstalledNo.buttonTintList = myList
                    rbTwoNoFTAInstalledYes.setTextColor(getColor(R.color.colorDanger))
                    rbTwoNoFTAInstalledNo.setTextColor(getColor(R.color.colorDanger))

                }
                if (isNRVUsed() ) {
                    viewMeterReplacementDetails.visibility = View.GONE
                    viewSignatureDetails.visibility = View.VISIBLE
                    tvNRVUsedTitle.setTextColor(getColor(R.color.quantum_grey800))
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorPrimaryDark))
                    val myList = ColorStateList(states, colors)
                    rbNRVUsedYes.buttonTintList = myList
                    rbNRVUsedNo.buttonTintList = myList
                    rbNRVUsedYes.setTextColor(getColor(R.color.quantum_grey800))
                    rbNRVUsedNo.setTextColor(getColor(R.color.quantum_grey800))

                }
                else{
                    tvNRVUsedTitle.setTextColor(getColor(R.color.colorDanger))
                    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
                    val colors = intArrayOf(resources.getColor(R.color.colorDanger))
                    val myList = ColorStateList(states, colors)
                    rbNRVUsedYes.buttonTintList = myList
                    rbNRVUsedNo.buttonTintList = myList
                    rbNRVUsedYes.setTextColor(getColor(R.color.colorDanger))
                    rbNRVUsedNo.setTextColor(getColor(R.color.colorDanger))

                }
            }


            R.id.tietDateOfReplacement -> {

                // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored
                // unchanged. For example, 0 is January in both.
                val listener = object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {

                        // mCalendar keeps the picked date, and the dialog below is built from its
                        // fields, so reopening the picker starts on the last chosen day rather
                        // than today.
                        mCalendar.set(Calendar.YEAR, year)
                        mCalendar.set(Calendar.MONTH, monthOfYear)
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        dateFormat()
                    }
                }

                val dialog = DatePickerDialog(
                    this@ReplacementActivity, R.style.CalenderDialogTheme,
                    listener,

                        mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH)
                )

                val myminDate = getString(R.string.minimum_date)
                // The minimum date resource must follow yyyy/MM/dd, such as 2000/01/31. Otherwise
                // parse throws ParseException. The parsed value is midnight of that day in the
                // default time zone.
                val date = SimpleDateFormat("yyyy/MM/dd").parse(myminDate)

               // Capping the range at the current time keeps future days out of the picker. The
               // lower bound comes from the parsed resource date.
               dialog.datePicker.maxDate = System.currentTimeMillis()

                dialog.datePicker.minDate = date.time

                // The window is non-null for a created dialog. Centring keeps the calendar in the
                // middle of the screen.
                dialog.window!!.setGravity(Gravity.CENTER)
                dialog.show()
            }
            // Each Back shows the previous section and hides the current one, which reverses the
            // Next order.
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

            // From the signature section, Back returns to the meter replacement details.
            R.id.btnInstallationDetailsBack -> {

                viewMeterReplacementDetails.visibility = View.VISIBLE
                viewSignatureDetails.visibility = View.GONE
            }

            R.id.btnInstallationDetailsPreview -> {

                // The preview is opened without a request code, so no result is expected from it.
                startActivity(showPreview())
            }
        }
    }
}
