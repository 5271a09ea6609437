/*
 * Checks PVR upload for an installed meter, once for an installation record and once for a
 * replacement. The upload screen lists the record's details, a photo is captured through the
 * camera intent, and the upload is saved on the server against the meter. The meter list then
 * shows the meter as uploaded. Both tests end in uploadPvr, which expects the upload screen opened
 * on that meter and finishes on the meter list.
 */
package com.galrotro.watco

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.galrotro.watco.activities.MeterListActivity
import com.galrotro.watco.activities.PVRUploadActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * True only when the view holds a BitmapDrawable whose bitmap is set; any other drawable, or none,
 * gives false.
 */
internal fun ImageView.showsBitmap() = (drawable as? BitmapDrawable)?.bitmap != null

@RunWith(RobolectricTestRunner::class)
class PVRUploadTest {

    /** Takes the photo (playing the camera app's part), uploads it and checks where it was saved. */
    private fun uploadPvr(upload: PVRUploadActivity, meter: String) {
        upload.findViewById<View>(R.id.mcvPVRCapture).performClick()
        val camera = shadowOf(upload).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The app names the file it wants in EXTRA_OUTPUT, and a 40 by 30 JPEG is written at that
        // path before the result is returned.
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(output.path!!).outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // The result carries no data intent, so the preview checked next can only come from the
        // file the app named.
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertTrue(upload.findViewById<ImageView>(R.id.imgPVRProof).showsBitmap())

        // Counted first, so the check below proves exactly one pvr row was added.
        val before = TestApp.server.rows("pvr").size
        upload.findViewById<View>(R.id.btnUpload).performClick()
        TestApp.waitFor { upload.isFinishing }
        assertEquals("PVR Uploaded Successfully", ShadowToast.getTextOfLatestToast())
        val saved = TestApp.server.rows("pvr")
        assertEquals(before + 1, saved.size)
        assertEquals(meter, saved.last()["meter_number"])

        val list = TestApp.nextActivity(upload, MeterListActivity::class.java)
        TestApp.waitFor { list.findViewById<RecyclerView>(R.id.rvMeterList).adapter != null }
        // single fails unless exactly one list row shows this meter's number.
        val row = list.findViewById<RecyclerView>(R.id.rvMeterList).rows().single { it.text(R.id.tvMeterNumber) == "Meter no: $meter" }
        assertEquals("PVR status: PVR uploaded", row.text(R.id.tvPVRStatus))
    }

    @Test
    fun installationPvrIsSavedAgainstTheMeter() {
        val dashboard = TestApp.signIn()
        val meter = installedMeter("Installation")
        val upload = openPvrUpload(openMeterList(dashboard), meter)
        val timeline = upload.findViewById<RecyclerView>(R.id.rvPreviewList).rows()
        // The installation record shows 32 rows with the meter serial number at index 22; the
        // replacement test below expects 34 rows.
        assertEquals(32, timeline.size)
        assertEquals("Meter serial number", timeline[22].text(R.id.tvItemTitle))
        assertEquals(meter, timeline[22].text(R.id.tvItemData))
        upload.findViewById<View>(R.id.btnUpload).performClick()
        // Uploading before a photo is taken must give this toast, checked before uploadPvr takes
        // the photo.
        assertEquals("no photo yet", "Take the PVR photo first", ShadowToast.getTextOfLatestToast())
        uploadPvr(upload, meter)
    }

    @Test
    fun replacementRecordShowsUnderItsLabelsAndSavesTheNewMeter() {
        val dashboard = TestApp.signIn()
        val meter = installedMeter("Replacement")
        val upload = openPvrUpload(openMeterList(dashboard), meter)
        // Rows are keyed by their title, so a repeated title would collapse into one entry and
        // change the count of 34.
        val shown = upload.findViewById<RecyclerView>(R.id.rvPreviewList).rows()
            .associate { it.text(R.id.tvItemTitle) to it.text(R.id.tvItemData) }
        assertEquals(34, shown.size)
        assertEquals("Yes", shown["Whether provision of O.H. Tank is existing"])
        assertEquals("OLD-5001", shown["Existing Meter Serial Number"])
        assertEquals("321", shown["Reading of Old Meter"])
        assertEquals(meter, shown["Meter Serial Number"])
        assertEquals("Baylan", shown["Meter Make"])
        assertEquals("85.84", shown["Longitude"])
        uploadPvr(upload, meter)
    }
}
