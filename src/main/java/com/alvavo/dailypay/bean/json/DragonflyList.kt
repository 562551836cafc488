package com.alvavo.dailypay.bean.json

/**
 * As a data class, equality and copy cover all seven string fields.
 */
data class DragonflyList(
    val CashID: String,
    val CashName: String,
    val DeviceName: String,
    val ImgUrl: String,
    val SNCode: String,
    val QRCode: String,
    val DeviceType: String
)
