package com.alvavo.dailypay.bean.json

/**
 * Both codes are non-null; equality compares QRCode and SNCode together.
 */
data class ResultGetQRCode(
        val QRCode: String,
        val SNCode: String
)
