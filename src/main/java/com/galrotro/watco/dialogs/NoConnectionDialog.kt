/*
 * Shows a full-width bottom dialog that the back button and outside touches cannot close, and its
 * single button finishes the host activity. onCreate configures the window and layout, and init
 * widens the panel to the display width and registers this class as the button's click listener.
 */
package com.galrotro.watco.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import com.galrotro.watco.R

class NoConnectionDialog(private val activity: Activity) : Dialog(
    activity, R.style.DialogSlideAnim
), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window!!.setGravity(Gravity.BOTTOM)
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)

        setContentView(R.layout.dialog_no_internet)

        init()
    }

    private fun init() {
        val outMetrics = activity.resources.displayMetrics

        val llParent = findViewById<LinearLayout>(R.id.llDialogParent)
        val button = findViewById<Button>(R.id.btnOK)

        llParent.minimumWidth = outMetrics.widthPixels
        button.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.btnOK -> {
                // The dialog offers no way to stay on the current screen, because acknowledging it
                // closes the activity that opened it.
                activity.finish()
            }

        }
    }

}
