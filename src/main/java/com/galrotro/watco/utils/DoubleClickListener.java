/*
 * Tells single clicks from double clicks by the time between them; the first tap of a pair still
 * fires onSingleClick before the second tap fires onDoubleClick.
 */
package com.galrotro.watco.utils;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;

    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            onDoubleClick(v);
            // Resetting to 0 makes a third quick tap count as a new single click rather than
            // another double.
            lastClickTime = 0;
            return;
        } else {
            onSingleClick(v);
        }
        lastClickTime = clickTime;
    }

    /**
     * @param v view to click
     */
    public abstract void onSingleClick(View v);

    /**
     * @param v view to click
     */
    public abstract void onDoubleClick(View v);
}
