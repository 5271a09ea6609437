/*
 * Compresses a Bitmap to PNG and returns the bytes as a Base64 string, using the DEFAULT flag,
 * which inserts line breaks.
 */
package com.galrotro.watco.utils

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

class Base64Encoder {
    fun encodeImageToBase64(bitmap: Bitmap): String {
        System.gc()
        var encodeStr = ""
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos)
        val b = baos.toByteArray()
        val base64: String

        try {
            System.gc()
            base64 = Base64.encodeToString(b, Base64.DEFAULT)
            encodeStr = base64
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }

        // An OutOfMemoryError during encoding leaves encodeStr empty, so the caller gets an empty
        // string.
        return encodeStr
    }
}
