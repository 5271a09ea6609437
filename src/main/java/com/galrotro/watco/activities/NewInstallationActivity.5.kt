package com.galrotro.watco.activities

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.galrotro.watco.R
import com.galrotro.watco.utils.finals.Values
import com.galrotro.watco.utils.storage.db.DB
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

// Handles the results returned by other activities (search results, photos and signature
// images) and validates the division, sub-division, section, consumer number and plot owner inputs.
class NewInstallationActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var imgPhotoProof1: ImageView
    private lateinit var imgPhotoProof2: ImageView
    private lateinit var uriFilePath1: Uri
    private lateinit var uriFilePath2: Uri
    private lateinit var imgSignExecutive: ImageView
    private lateinit var imgSignCustomer: ImageView
    private lateinit var tietDivision: TextInputEditText
    lateinit var tietSubDivision: TextInputEditText
    private lateinit var tietSection: TextInputEditText
    private lateinit var tietConsumerNumber: TextInputEditText
    private lateinit var tietPlotOwner: TextInputEditText
    private lateinit var tilDivision: TextInputLayout
    private lateinit var tilSubDivision: TextInputLayout
    private lateinit var tilSection: TextInputLayout
    private lateinit var tilConsumerNumber: TextInputLayout
    private lateinit var tilPlotOwner: TextInputLayout

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK, such as a cancelled picker or camera, are ignored and
        // leave the current images and fields untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // A RESULT_OK reply with no Intent throws here. The signature is re-read from the
                // database rather than carried in the Intent.
                val signatureAvailable = data!!.getBooleanExtra("signatureAvailable", false)
                if (signatureAvailable) {
                    // Request 1 loads the signature row keyed "1" into the executive image.
                    // Request 2 uses row "2" for the customer image.
                    val cursorSignature = DB(applicationContext).getWhere(
                        "SIGNATURE_TABLE", Values.SIGNATURE_TABLE_FIELD[0], "1"
                    )
                    if (cursorSignature.count > 0) {
                        // Column 1 of the row must hold Base64 text of an encoded image.
                        val decodedString =
                            Base64.decode(cursorSignature.getString(1), Base64.DEFAULT)
                        // FIT_XY stretches the bitmap to fill the view and ignores its aspect
                        // ratio.
                        imgSignExecutive.scaleType = ImageView.ScaleType.FIT_XY
                        imgSignExecutive.setImageBitmap(
                            BitmapFactory.decodeByteArray(
                                decodedString,
                                0,
                                decodedString.size
                            )
                        )
                    }
                }
            } else if (requestCode == 2) {
                val signatureAvailable = data!!.getBooleanExtra("signatureAvailable", false)
                if (signatureAvailable) {
                    val cursorSignature = DB(applicationContext).getWhere(
                        "SIGNATURE_TABLE", Values.SIGNATURE_TABLE_FIELD[0], "2"
                    )
                    if (cursorSignature.count > 0) {
                        val decodedString =
                            Base64.decode(cursorSignature.getString(1), Base64.DEFAULT)
                        imgSignCustomer.scaleType = ImageView.ScaleType.FIT_XY
                        imgSignCustomer.setImageBitmap(
                            BitmapFactory.decodeByteArray(
                                decodedString,
                                0,
                                decodedString.size
                            )
                        )
                    }
                }
            } else if (requestCode == 3) {
                imgPhotoProof1.scaleType = ImageView.ScaleType.FIT_XY
                // uriFilePath1 must be assigned before request 3 is launched, or reading it
                // throws. If the file cannot be decoded, decodeFile returns null and the image is
                // cleared.
                val bitmap1 = BitmapFactory.decodeFile(uriFilePath1.path)
                imgPhotoProof1.setImageBitmap(bitmap1)
            } else if (requestCode == 4) {
                imgPhotoProof2.scaleType = ImageView.ScaleType.FIT_XY
                // Same as request 3, but for uriFilePath2.
                val bitmap2 = BitmapFactory.decodeFile(uriFilePath2.path)
                imgPhotoProof2.setImageBitmap(bitmap2)
            } else if (requestCode == 10006) {
                // Requests 10006, 10002 and 10003 all load consumer details, and 10004 loads meter
                // details. A missing SEARCH_RESULT extra throws, while an empty one is skipped.
                if (data!!.getStringExtra("SEARCH_RESULT")!!.length > 0) {
                    getConsumerDetails(data.getStringExtra("SEARCH_RESULT")!!)
                }
            } else {
                // Any other request code is ignored.
                when (requestCode) {
                    10002 -> {
                        if (data!!.getStringExtra("SEARCH_RESULT")!!.length > 0) {
                            getConsumerDetails(data.getStringExtra("SEARCH_RESULT")!!)
                        }
                    }
                    10003 -> {
                        if (data!!.getStringExtra("SEARCH_RESULT")!!.length > 0) {
                            getConsumerDetails(data.getStringExtra("SEARCH_RESULT")!!)
                        }
                    }
                    10004 -> {
                        if (data!!.getStringExtra("SEARCH_RESULT")!!.length > 0) {
                            getMeterDetails(data.getStringExtra("SEARCH_RESULT")!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * Whitespace-only input counts as empty. On failure the field shows an error, takes focus and
     * returns false. On success the error is cleared.
     */
    private fun isDivision(): Boolean {
        val value = tietDivision.text.toString()
        return if (value.trim().isEmpty()) {
            tilDivision.setError(getString(R.string.select_division))
            tietDivision.requestFocus()
            // Puts the cursor after any existing text, such as spaces, so typing appends.
            tietDivision.setSelection(tietDivision.length())
            false
        } else {
            tilDivision.setError(null)
            true
        }
    }

    private fun isSubDivision(): Boolean {
        val value = tietSubDivision.text.toString()
        return if (value.trim().isEmpty()) {
            tilSubDivision.setError(getString(R.string.select_sub_division))
            tietSubDivision.requestFocus()
            tietSubDivision.setSelection(tietSubDivision.length())
            false
        } else {
            tilSubDivision.setError(null)
            true
        }
    }

    private fun isSection(): Boolean {
        val value = tietSection.text.toString()
        return if (value.trim().isEmpty()) {
            tilSection.setError(getString(R.string.select_section))
            tietSection.requestFocus()
            tietSection.setSelection(tietSection.length())
            false
        } else {
            tilSection.setError(null)
            true
        }
    }

    private fun isConsumerNumber(): Boolean {
        val value = tietConsumerNumber.text.toString()
        return if (value.trim().isEmpty()) {
            // Consumer number and plot owner show a generic invalid message rather than a select
            // prompt.
            tilConsumerNumber.setError(getString(R.string.invalid))
            tietConsumerNumber.requestFocus()
            tietConsumerNumber.setSelection(tietConsumerNumber.length())
            false
        } else {
            tilConsumerNumber.setError(null)
            true
        }
    }

    private fun isPlotOwner(): Boolean {
        val value = tietPlotOwner.text.toString()
        return if (value.trim().isEmpty()) {
            tilPlotOwner.setError(getString(R.string.invalid))
            tietPlotOwner.requestFocus()
            tietPlotOwner.setSelection(tietPlotOwner.length())
            false
        } else {
            tilPlotOwner.setError(null)
            true
        }
    }
}
