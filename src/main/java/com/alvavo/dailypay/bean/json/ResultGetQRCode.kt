/*
 * Holds a QR code and an SN code, which Gson fills from the capitalized JSON keys QRCode and
 * SNCode.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultGetQRCode(
        @SerializedName("QRCode") val qrCode: String,
        @SerializedName("SNCode") val snCode: String
)
