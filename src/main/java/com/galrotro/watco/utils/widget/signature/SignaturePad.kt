/*
 * Adds a double-tap clear on top of the library pad's own drawing.
 */
package com.galrotro.watco.utils.widget.signature

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent

/**
 * The signature pad; gcacace's SignaturePad does the drawing. A double tap clears it.
 */
class SignaturePad(context: Context, attrs: AttributeSet?) :
    com.github.gcacace.signaturepad.views.SignaturePad(context, attrs) {

    private val doubleTapDetector =
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                clear()
                return true
            }
        })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val handled = super.onTouchEvent(event)
        // Every event reaches the pad first and then the detector, whose result is dropped, so the
        // pad's own return value still decides whether later events of the gesture arrive.
        doubleTapDetector.onTouchEvent(event)
        return handled
    }
}
