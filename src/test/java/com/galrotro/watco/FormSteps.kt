/*
 * Drives the forms as a user would, using Robolectric to play the screens they start. Search and
 * signature screens are built from the intent the form started, and their results go back to the
 * form through receiveResult. The camera is played by writing a JPEG to the form's output Uri, and
 * dialogs are reached through ShadowDialog. open must come first, since it grants permissions,
 * sets the GPS fix and signs in; previewAndSubmit asserts four images, so photosAndSignatures must
 * run before it.
 */
package com.galrotro.watco

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrotro.watco.TestApp.waitFor
import com.galrotro.watco.activities.DashboardActivity
import com.galrotro.watco.activities.PreviewActivity
import com.galrotro.watco.activities.ReplacementActivity
import com.galrotro.watco.activities.SearchActivity
import com.galrotro.watco.dialogs.ListDialog
import com.galrotro.watco.utils.activities.SignaturePadActivity
import com.galrotro.watco.utils.finals.Values
import com.galrotro.watco.utils.storage.local.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Steps of the installation and replacement forms, and the parts of the screens they start. */
object FormSteps {
    const val LATITUDE = 20.2961
    /**
     * The position open sets as the device's last known GPS location.
     */
    const val LONGITUDE = 85.8245

    /** Signs in with the device at a GPS position and opens a form from its dashboard card. */
    fun <T : Activity> open(card: Int, type: Class<T>): T {
        shadowOf(TestApp.context).grantPermissions(*Values.PERMISSIONS)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = LATITUDE; longitude = LONGITUDE }
        // The fused location provider in tests hands this last known GPS location to the app's
        // location callback.
        shadowOf(TestApp.context.getSystemService(LocationManager::class.java))
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        // Sign-in comes after the grants and the fix so the dashboard and the form start with both
        // in place.
        val dashboard = TestApp.signIn()
        dashboard.findViewById<View>(card).performClick()
        return TestApp.nextActivity(dashboard, type)
    }

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    fun type(a: Activity, id: Int, value: String) = a.findViewById<TextView>(id).setText(value)
    /**
     * Taps each id in the order given, on the same activity.
     */
    fun tap(a: Activity, vararg ids: Int) = ids.forEach { a.findViewById<View>(it).performClick() }

    /** Taps a list field and, in the ListDialog it opens, the row showing [row]. */
    fun pick(a: Activity, field: Int, row: String) {
        // Remembers the newest dialog so the wait below skips a ListDialog left from an earlier
        // pick.
        val before = ShadowDialog.getLatestDialog()
        tap(a, field)
        waitFor { ShadowDialog.getLatestDialog().let { it is ListDialog && it !== before && it.isShowing } }
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lvOptions)
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.tvDataItem) }
            .first { it.text.toString() == row }.performClick()
        assertEquals(row, text(a, field))
    }

    /** Taps a search field, types [query] in SearchActivity, taps the row showing [row] (or the first). */
    fun search(a: Activity, field: Int, query: String, row: String? = null): String {
        tap(a, field)
        // The form started SearchActivity for a result; its intent builds a real SearchActivity,
        // since Robolectric only records the start.
        val started = shadowOf(a).nextStartedActivityForResult
        val search = Robolectric.buildActivity(SearchActivity::class.java, started.intent).setup().get()
        search.findViewById<EditText>(R.id.etSearch).setText(query)
        val results = search.findViewById<RecyclerView>(R.id.rvSearchResults)
        waitFor { (results.adapter?.itemCount ?: 0) > 0 }
        val hit = results.rows().map { it.findViewById<TextView>(R.id.tvSearchResults) }
            .first { row == null || it.text.toString() == row }
        hit.performClick()
        // Hands SearchActivity's result code and intent back to the form as the answer to its own
        // request.
        shadowOf(a).receiveResult(started.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        return hit.text.toString()
    }

    /**
     * month is zero-based as in DatePickerDialog.updateDate, so fillUpToYesNo's 2024, 2, 15 is 15
     * March 2024.
     */
    fun date(a: Activity, field: Int, year: Int, month: Int, day: Int) {
        tap(a, field)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        // Pressing the positive button runs the date listener that fills the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Fills the form's sections, pressing each Next, up to its four yes/no groups; returns the meter. */
    fun fillUpToYesNo(form: Activity, consumerField: Int, query: String, consumer: String): String {
        val replacing = form is ReplacementActivity
        pick(form, R.id.tietSubDivision, "North East #11")
        pick(form, R.id.tietSection, "Riverside #111")
        tap(form, R.id.btnLocationDetailsNext)
        // search returns once the result is handed back, but the consumer's details fill in later,
        // hence the wait on the address.
        search(form, consumerField, query, consumer)
        waitFor { text(form, R.id.tietAddress).isNotEmpty() }
        tap(form, R.id.btnConsumerDetailsNext)
        pick(form, R.id.tietPresentConnection, "Tap")
        pick(form, R.id.tietPresentConnectionType, "Permanent")
        // OH tank provision is answered Yes before Next; the section then shown depends on which
        // form this is.
        tap(form, R.id.rbOHTankProvisionYes, R.id.btnConnectionDetailsNext)
        assertTrue(shown(form, if (replacing) R.id.viewMeterReplacementDetails else R.id.viewNewMeterDetails))
        date(form, if (replacing) R.id.tietDateOfReplacement else R.id.tietDateOfInstallation, 2024, 2, 15)
        // Only the replacement form has a removal reason.
        if (replacing) pick(form, R.id.tietReasonOfRemoval, "Leakage")
        type(form, R.id.tietPVRNo, "4321")
        type(form, if (replacing) R.id.tietReadingOfOldMeter else R.id.tietReading, "1520")
        type(form, R.id.tietUPVCPipeLength, "3")
        val meter = search(form, R.id.tietMeterSerialNo, "BAY100")
        // The chosen meter's size fills in after the serial, so the wait checks both.
        waitFor { text(form, R.id.tietMeterSerialNo) == meter && text(form, R.id.tietSize).isNotEmpty() }
        return meter
    }

    /** Plays the camera for both photos and the pad for both signatures. */
    fun photosAndSignatures(form: Activity) {
        for (card in listOf(R.id.mcvPhotoProof1, R.id.mcvPhotoProof2)) {
            tap(form, card)
            val started = shadowOf(form).nextStartedActivityForResult
            // EXTRA_OUTPUT holds the Uri the form gave the camera; a 64x48 JPEG written there,
            // then RESULT_OK with no data, plays a photo being taken.
            val out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            File(out.path!!).outputStream().use {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366AA.toInt()) }
                    .compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
            shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, null)
        }
        for (card in listOf(R.id.mcvSignExecutive, R.id.mcvSignConsumer)) {
            tap(form, card)
            val started = shadowOf(form).nextStartedActivityForResult
            val pad = Robolectric.buildActivity(SignaturePadActivity::class.java, started.intent).setup().get()
            val view = pad.findViewById<View>(R.id.signaturePad)
            // Four events 20 ms apart: down at x=10, moves to 60 and 120, up at 160, with y = x/2
            // + 10 (15, 40, 70, 90), giving one stroke rather than two taps, so the pad's
            // double-tap clear is not set off.
            val t = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 120f,
                MotionEvent.ACTION_UP to 160f).forEachIndexed { i, (action, x) ->
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, x / 2 + 10, 0))
            }
            tap(pad, R.id.imgBtnOk)
            // Hands the pad's result back to the form, as search does.
            shadowOf(form).receiveResult(started.intent, shadowOf(pad).resultCode, shadowOf(pad).resultIntent)
        }
    }

    /**
     * Opens the Preview of [type], submits it and returns the dashboard it leads back to. With
     * [sessionEnded], the session ends before the first Submit, whose save then fails; after a new
     * sign-in, Submit sends the save again.
     */
    fun previewAndSubmit(form: Activity, type: String, sessionEnded: Boolean = false): DashboardActivity {
        tap(form, R.id.btnInstallationDetailsPreview)
        val preview = TestApp.nextActivity(form, PreviewActivity::class.java)
        // The extra key is given as the literal "DATA_SET_TYPE".
        assertEquals(type, preview.intent.getStringExtra("DATA_SET_TYPE"))
        val labels = if (type == Values.NEW_INSTALLATION) Values.DATA_NEW_INSTALLATION else Values.DATA_METER_REPLACEMENT_INSTALLATION
        // The preview's titles must equal the form type's labels, in order.
        assertEquals(labels.toList(), preview.findViewById<RecyclerView>(R.id.rvPreviewList).rows().map { it.text(R.id.tvItemTitle) })
        for (id in listOf(R.id.imgPhotoProof1, R.id.imgPhotoProof2, R.id.imgSignExecutive, R.id.imgSignCustomer)) {
            // All four images must reach the preview.
            assertTrue(preview.findViewById<ImageView>(id).showsBitmap())
        }
        if (sessionEnded) {
            val token = PreferenceManager(TestApp.context).getString("TOKEN")
            // The token is logged out on the server, not in the app, so the app still holds a
            // token the server now refuses.
            post("logout", "application/x-www-form-urlencoded", "token=$token".toByteArray())
            tap(preview, R.id.btnPreviewSubmit)
            // The failed save must end in the session toast while the preview stays open.
            waitFor(60) { ShadowToast.getTextOfLatestToast() == "Session expired, please log in again" }
            assertFalse(preview.isFinishing)
            // A fresh sign-in, after which Submit is pressed again on the same preview.
            TestApp.signIn()
        }
        tap(preview, R.id.btnPreviewSubmit)
        waitFor(60) { preview.isFinishing }
        assertEquals("Data Submitted Successfully", ShadowToast.getTextOfLatestToast())
        // The toast must report success, and the preview must lead back to a new dashboard.
        return TestApp.nextActivity(preview, DashboardActivity::class.java)
    }

    /** The PVR status the meter list shows for [meter]. */
    fun pvrStatusInMeterList(dashboard: DashboardActivity, meter: String): String {
        val list = openMeterList(dashboard).findViewById<RecyclerView>(R.id.rvMeterList)
        // The leading space matters: it matches "Meter no: MTR5" for meter MTR5 but not a number
        // that merely ends the same, such as "XMTR5".
        return list.rows().first { it.text(R.id.tvMeterNumber).endsWith(" $meter") }.text(R.id.tvPVRStatus)
    }
}
