/*
 * Converts a Bitmap to Base64 text by way of JPEG bytes at quality 100, and decodes Base64 text
 * back into a Bitmap.
 */
package com.alvavo.dailypay.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import java.io.ByteArrayOutputStream
import java.io.IOException

object Base64BitmapUtil {
    /**
     * bitmap转base64
     */
    fun bitmapToBase64(bitmap: Bitmap?): String? {
        // Stays null when the bitmap is null or compression throws.
        var result: String? = null
        var baos: ByteArrayOutputStream? = null
        try {
            if (bitmap != null) {
                baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                baos.flush()
                baos.close()
                val bitmapBytes = baos.toByteArray()
                // The DEFAULT flag wraps long output with line breaks.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                baos?.flush()
                baos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }
    /**
     * base64转bitmap
     */
    fun base64ToBitmap(base64Data: String): Bitmap {
        // Flag 0 is the same as Base64.DEFAULT. Invalid Base64 input makes decode throw
        // IllegalArgumentException.
        val bytes: ByteArray = Base64.decode(base64Data, 0)
        //生成位图
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
