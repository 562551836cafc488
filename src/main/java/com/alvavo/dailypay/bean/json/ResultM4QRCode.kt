package com.alvavo.dailypay.bean.json

/**
 * Both values are non-null; data class equality compares BatchNo and QrcodeUrl.
 */
data class ResultM4QRCode(val BatchNo: String,val QrcodeUrl: String)
