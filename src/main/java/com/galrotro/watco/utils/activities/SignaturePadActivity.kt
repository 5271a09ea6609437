/*
 * Shows a signature pad titled from the launching intent's "Title" extra. On OK with a non-empty
 * pad, it stores the signature as Base64 PNG text in SIGNATURE_TABLE under the intent's "ID"
 * extra. It then returns RESULT_OK with "signatureAvailable" set to true, while cancel just closes
 * the screen. The launcher supplies both extras and reads the result.
 */
package com.galrotro.watco.utils.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galrotro.watco.R
import com.galrotro.watco.utils.Base64Encoder
import com.galrotro.watco.utils.finals.Values
import com.galrotro.watco.utils.storage.db.DB
import com.galrotro.watco.utils.widget.signature.SignaturePad

class SignaturePadActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var signaturePad: SignaturePad

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature_pad)
        init()
    }

    private fun init() {
        signaturePad = findViewById(R.id.signaturePad)
        val cancelButton = findViewById<ImageButton>(R.id.imgBtnCancel)
        val okButton = findViewById<ImageButton>(R.id.imgBtnOk)

        // If the "Title" extra is absent, getStringExtra returns null and the template prints
        // "null" before the double-click hint.
        findViewById<TextView>(R.id.tvTitle).text = "${intent.getStringExtra("Title")} ${applicationContext.resources.getString(R.string.double_click_on_signature_to_clear)}"

        okButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgBtnOk ->{
                // Pressing OK on an empty pad does nothing: the activity stays open and no result
                // is set.
                if(!signaturePad.isEmpty) {
                    // The slot order must match Values.SIGNATURE_TABLE_FIELD, since deleteWhere
                    // matches field 0 against values[0].
                    val values = arrayOfNulls<String>(2) //[id][bitmap]
                    values[0] = intent.getStringExtra("ID")
                    values[1] =
                        Base64Encoder().encodeImageToBase64(signaturePad.signatureBitmap)
                    // One row per ID: the latest signature replaces the earlier one.
                    DB(applicationContext).deleteWhere("SIGNATURE_TABLE", Values.SIGNATURE_TABLE_FIELD[0], values[0])
                    DB(applicationContext).insert(
                        "SIGNATURE_TABLE",
                        Values.SIGNATURE_TABLE_FIELD,
                        values
                    )
                    setResult(Activity.RESULT_OK, Intent().putExtra("signatureAvailable", true))
                    finish()
                }
            }
            R.id.imgBtnCancel -> {
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish()
            }
        }
    }
}
