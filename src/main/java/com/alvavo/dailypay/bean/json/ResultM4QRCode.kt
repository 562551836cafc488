/*
 * Gson-mapped response carrying a batch number and its QR code URL.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultM4QRCode(@SerializedName("BatchNo") val batchNo: String,@SerializedName("QrcodeUrl") val qrcodeUrl: String)
