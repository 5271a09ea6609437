/*
 * Shows a bottom dialog that the back button and outside touches cannot close, offering two
 * choices: leave the screen or open the store listing. onCreate sets up the window, inflates the
 * layout and calls init, which widens the panel to the screen width and sends both button taps to
 * onClick. Declining finishes the host activity, so each choice leads either out of that activity
 * or to the store.
 */
package com.galrotro.watco.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import com.galrotro.watco.R
import com.galrotro.watco.utils.CheckAppVersion

class AppUpdateDialog(private val activity: Activity) : Dialog(
    activity, R.style.DialogSlideAnim
), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window!!.setGravity(Gravity.BOTTOM)
        // Replaces the default framed background so that only the inflated layout is drawn.
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)

        setContentView(R.layout.dialog_playstore_update)

        init()
    }

    private fun init() {
        val outMetrics = activity.resources.displayMetrics

        val llParent = findViewById<LinearLayout>(R.id.llDialogParent)
        val button = findViewById<Button>(R.id.btnNoThanks)
        val btnUpdate = findViewById<Button>(R.id.btnUpdateNow)

        // Setting the minimum width from the display width in pixels makes the panel span the
        // whole screen, for example 1080 on a 1080-pixel-wide display, even when its content is
        // narrower.
        llParent.minimumWidth = outMetrics.widthPixels
        button.setOnClickListener(this)
        btnUpdate.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.btnNoThanks -> {
                // The activity is finished rather than the dialog dismissed, so the user cannot go
                // on in that screen after declining.
                activity.finish()
            }

            // Nothing is dismissed here, so the dialog is still showing when the user comes back
            // from the store. Without a store app, the store's web page opens instead.
            R.id.btnUpdateNow -> {
                try {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                                "market://details?id=com.galrotro.watco"
                            )
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(CheckAppVersion.storePage())))
                }
            }

        }
    }

}
