/*
 * Pairs the scanned Content with its QRType, both read from PascalCase JSON keys.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultScannerCode(@SerializedName("Content") val content: String, @SerializedName("QRType") val qrType: String)
