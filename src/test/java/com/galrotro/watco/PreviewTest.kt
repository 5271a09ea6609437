package com.galrotro.watco

import android.content.Intent
import android.graphics.Bitmap
import android.util.Base64
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.galrotro.watco.activities.PreviewActivity
import com.galrotro.watco.utils.finals.Values
import com.galrotro.watco.utils.storage.db.DB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreviewTest {

    private fun image(format: Bitmap.CompressFormat) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(format, 90, it)
    }.toByteArray()

    /**
     * The installation form's data set as it hands it over: its fields (remarks left empty), the
     * two photo files and the two signatures the signature pad stored.
     */
    @Test
    fun installationPreviewShowsFieldsPhotosAndSignatures() {
        val intent = Intent(TestApp.context, PreviewActivity::class.java)
        Values.DATA_NEW_INSTALLATION.forEachIndexed { i, label -> intent.putExtra(label, "value $i") }
        intent.putExtra(Values.DATA_NEW_INSTALLATION[3], "Riverside #111")
        intent.putExtra(Values.DATA_NEW_INSTALLATION[29], "")
        intent.putExtra(Values.DATA_SET_TYPE, Values.NEW_INSTALLATION)
        for (n in 1..2) {
            val photo = File(TestApp.context.cacheDir, "photo$n.jpg").apply { writeBytes(image(Bitmap.CompressFormat.JPEG)) }
            intent.putExtra("IMAGE_FILE_PATH_$n", photo.path)
            DB(TestApp.context).insert(Values.SIGNATURE_TABLE, Values.SIGNATURE_TABLE_FIELD,
                arrayOf("$n", Base64.encodeToString(image(Bitmap.CompressFormat.PNG), Base64.DEFAULT)))
        }
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, intent).setup().get()

        val rows = preview.findViewById<RecyclerView>(R.id.rvPreviewList).rows()
        assertEquals(Values.DATA_NEW_INSTALLATION.toList(), rows.map { it.text(R.id.tvItemTitle) })
        assertEquals("value 22", rows[22].text(R.id.tvItemData))
        assertEquals("Riverside", rows[3].text(R.id.tvItemData).trim())
        assertEquals(preview.getString(R.string.not_available), rows[29].text(R.id.tvItemData))
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.llImagesParent).visibility)
        for (id in listOf(R.id.imgPhotoProof1, R.id.imgPhotoProof2, R.id.imgSignExecutive, R.id.imgSignCustomer)) {
            assertTrue(preview.findViewById<ImageView>(id).showsBitmap())
        }
        preview.findViewById<View>(R.id.btnPreviewBack).performClick()
        assertTrue(preview.isFinishing)
    }
}
