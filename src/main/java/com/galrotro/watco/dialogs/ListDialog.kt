/*
 * Shows a bottom dialog listing the given GeneralBin items and writes the chosen item's text into
 * pointerView before closing. onCreate prepares the window and layout, and then init fills in the
 * title, attaches the inner adapter and turns the title's end drawable into a close control. For
 * each row, the adapter reads the shared IS_LIST_OF_AREA preference to decide whether to append
 * the item's id, and choosing an item clears that flag. Unlike the other dialogs here, the back
 * button cancels it, while outside touches do not.
 */
package com.galrotro.watco.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.galrotro.watco.R
import com.galrotro.watco.utils.bin.GeneralBin
import com.galrotro.watco.utils.storage.local.PreferenceManager
import com.google.android.material.textfield.TextInputEditText

class ListDialog(
    private var activity: Activity,
    private val title: String,
    private val dataSet: ArrayList<GeneralBin>,
    private var pointerView: TextInputEditText,
) : Dialog(
    activity, R.style.DialogSlideAnim
) {
    /**
     * Both fields are assigned in init, so reading them before onCreate has run throws.
     */
    private lateinit var lvOptions: ListView
    private lateinit var tvTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window!!.setGravity(Gravity.BOTTOM)
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setCancelable(true)
        this.setCanceledOnTouchOutside(false)

        setContentView(R.layout.dialog_list)

        init()
    }

    private fun init() {
        val outMetrics = activity.resources.displayMetrics

        val llParent = findViewById<LinearLayout>(R.id.llDialogParent)
        lvOptions = findViewById(R.id.lvOptions)
        tvTitle = findViewById(R.id.tvTitle)

        llParent.minimumWidth = outMetrics.widthPixels
        tvTitle.text = title
        lvOptions.adapter = DataListAdapter()
        lvOptions.divider = null

        // Dismiss when the drawable at the end of the title is touched
        tvTitle.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // The touch's rawX is compared with the title's right edge minus the drawable's
                // width. With right at 1000 and a 60-pixel drawable, touches at x 940 or more
                // close the dialog. Other touches return false, so normal handling continues.
                if (event.rawX >= (tvTitle.right - tvTitle.compoundDrawables[2].bounds.width())) {
                    dismiss()
                    return@setOnTouchListener true
                }
            }
            false
        }
    }

    inner class DataListAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return dataSet.size
        }

        override fun getItem(position: Int): Any {
            return dataSet[position]
        }

        override fun getItemId(position: Int): Long {
            // The item's id field supplies the row id, converted to Long as BaseAdapter requires.
            return dataSet[position].id.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view =
                LayoutInflater.from(activity).inflate(R.layout.list_item_options_dialog, parent, false)

            val tvDataItem = view.findViewById<TextView>(R.id.tvDataItem)
            // With the flag set, an item named North with id 7 shows as North #7, and that full
            // text is what gets copied into pointerView on selection.
            if (PreferenceManager(activity).getBoolean("IS_LIST_OF_AREA")) {
                tvDataItem.text = "${dataSet[position].name} #${dataSet[position].id}"
            } else {
                tvDataItem.text = dataSet[position].name
            }
            tvDataItem.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Clearing the flag means the next list shows plain names unless the caller
                    // sets the flag again before opening it.
                    PreferenceManager(activity).setBoolean("IS_LIST_OF_AREA", false)
                    pointerView.setText(tvDataItem.text)
                    dismiss()
                }
            })

            return view
        }
    }

}
