package com.galrotro.watco.activities

import android.app.Activity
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

class ReplacementActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var tilDivision: TextInputLayout
    private lateinit var tilSubDivision: TextInputLayout
    private lateinit var tilSection: TextInputLayout
    private lateinit var tilConsumerNumber: TextInputLayout
    private lateinit var tilPlotOwner: TextInputLayout
    private lateinit var tilAddress: TextInputLayout
    private lateinit var tietDivision: TextInputEditText
    lateinit var tietSubDivision: TextInputEditText
    private lateinit var tietSection: TextInputEditText
    private lateinit var tietConsumerNumber: TextInputEditText
    private lateinit var tietPlotOwner: TextInputEditText
    private lateinit var tietAddress: TextInputEditText

    private lateinit var imgSignCustomer: ImageView
    private lateinit var imgSignExecutive: ImageView
    private lateinit var imgPhotoProof1: ImageView
    private lateinit var imgPhotoProof2: ImageView

    /**
     * Must be assigned before the matching capture (request 3 or 4) is started; reading an
     * unassigned lateinit property in onActivityResult throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var uriFilePath1: Uri
    private lateinit var uriFilePath2: Uri


    /**
     * Whitespace-only input counts as empty. On failure the field gets focus with the cursor at
     * the end; on success any earlier error is cleared. The other validators follow the same
     * pattern.
     */
    private fun isConsumerNumber(): Boolean {
        if (tietConsumerNumber.text.toString().trim().isEmpty()) {
            tilConsumerNumber.error = getString(R.string.invalid)
            tietConsumerNumber.requestFocus()
            tietConsumerNumber.setSelection(tietConsumerNumber.length())
            return false
        } else {
            tilConsumerNumber.error = null
        }
        return true
    }

    private fun isDivision(): Boolean {
        if (tietDivision.text.toString().trim().isEmpty()) {
            tilDivision.error = getString(R.string.select_division)
            tietDivision.requestFocus()
            tietDivision.setSelection(tietDivision.length())
            return false
        } else {
            tilDivision.error = null
        }
        return true
    }

    private fun isSubDivision(): Boolean {
        if (tietSubDivision.text.toString().trim().isEmpty()) {
            tilSubDivision.error = getString(R.string.select_sub_division)
            tietSubDivision.requestFocus()
            tietSubDivision.setSelection(tietSubDivision.length())
            return false
        } else {
            tilSubDivision.error = null
        }
        return true
    }

    private fun isSection(): Boolean {
        if (tietSection.text.toString().trim().isEmpty()) {
            tilSection.error = getString(R.string.select_section)
            tietSection.requestFocus()
            tietSection.setSelection(tietSection.length())
            return false
        } else {
            tilSection.error = null
        }
        return true
    }

    private fun isPlotOwner(): Boolean {
        if (tietPlotOwner.text.toString().trim().isEmpty()) {
            tilPlotOwner.error = getString(R.string.invalid)
            tietPlotOwner.requestFocus()
            tietPlotOwner.setSelection(tietPlotOwner.length())
            return false
        } else {
            tilPlotOwner.error = null
        }
        return true
    }

    private fun isAddress(): Boolean {
        if (tietAddress.text.toString().trim().isEmpty()) {
            tilAddress.error = getString(R.string.invalid)
            tietAddress.requestFocus()
            tietAddress.setSelection(tietAddress.length())
            return false
        } else {
            tilAddress.error = null
        }
        return true
    }

    /**
     * Only RESULT_OK results are handled; cancelled or failed results leave the form unchanged.
     * Every handled branch expects a non-null Intent, except photo codes 3 and 4, which read the
     * file paths kept in this activity instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    if (data!!.getBooleanExtra("signatureAvailable", false)) {
                        // Request 1 loads the executive signature, stored under key "1"; request 2
                        // uses key "2" for the customer. Column 1 holds the image as Base64 text.
                        val c = DB(applicationContext).getWhere("SIGNATURE_TABLE", Values.SIGNATURE_TABLE_FIELD[0], "1")
                        if (c.count > 0) {
                            val decodedString = Base64.decode(c.getString(1), Base64.DEFAULT)
                            imgSignExecutive.scaleType = ImageView.ScaleType.FIT_XY
                            // FIT_XY stretches the stored signature to fill the view without
                            // keeping its aspect ratio.
                            imgSignExecutive.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size))
                        }
                    }
                }
                2 -> if (data!!.getBooleanExtra("signatureAvailable", false)) {
                    val c = DB(applicationContext).getWhere("SIGNATURE_TABLE", Values.SIGNATURE_TABLE_FIELD[0], "2")
                    if (c.count > 0) {
                        val decodedString = Base64.decode(c.getString(1), Base64.DEFAULT)
                        imgSignCustomer.scaleType = ImageView.ScaleType.FIT_XY
                        imgSignCustomer.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size))
                    }
                }
                // These three request codes all return a consumer code. A blank SEARCH_RESULT is
                // ignored, but a missing extra throws at the non-null assertion.
                10002, 10003, 10006 -> {
                    if (data!!.getStringExtra("SEARCH_RESULT")!!.isNotEmpty()) {
                        val code = data.getStringExtra("SEARCH_RESULT")
                        getConsumerDetails(code!!)
                    }
                }
                // Same contract as the consumer lookup, but the code is passed to getMeterDetails.
                10004 -> {
                    if (data!!.getStringExtra("SEARCH_RESULT")!!.isNotEmpty()) {
                        val code = data.getStringExtra("SEARCH_RESULT")
                        getMeterDetails(code!!)
                    }
                }
                3 -> {
                    imgPhotoProof1.scaleType = ImageView.ScaleType.FIT_XY
                    // Decodes the whole file at full size; a path BitmapFactory cannot decode
                    // yields null, which clears the view.
                    imgPhotoProof1.setImageBitmap(BitmapFactory.decodeFile(uriFilePath1.path))
                }
                4 -> {
                    imgPhotoProof2.scaleType = ImageView.ScaleType.FIT_XY
                    imgPhotoProof2.setImageBitmap(BitmapFactory.decodeFile(uriFilePath2.path))
                }
            }
        }
    }



}
