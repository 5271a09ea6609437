/*
 * Shows a centred spinner dialog that the back button and outside touches cannot close. onCreate
 * sets up the window and layout, and then init tints the progress bar's indeterminate drawable.
 */
package com.galrotro.watco.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.ProgressBar
import com.galrotro.watco.R

class LoadingDialog(activity: Activity) : Dialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window!!.setGravity(Gravity.CENTER)
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)

        setContentView(R.layout.dialog_loading)

        init()
    }

    private fun init() {
        val progressBar = findViewById<ProgressBar>(R.id.pbLoading)
        // The ARGB literal is too large for Int, so Kotlin types it as a Long. toInt keeps its 32
        // bits as the signed colour int, and MULTIPLY blends that colour with the drawable's
        // existing pixels.
        progressBar.indeterminateDrawable.setColorFilter(
            0xFF4285F4.toInt(),
            PorterDuff.Mode.MULTIPLY
        )
    }

}
