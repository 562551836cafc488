/*
 * Gson model of one device entry; CashID, SNCode and QRCode match JSON keys by property name, and
 * the other fields use SerializedName.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class DragonflyList(
    val CashID: String,
    @SerializedName("CashName") val cashName: String,
    @SerializedName("DeviceName") val deviceName: String,
    @SerializedName("ImgUrl") val imgUrl: String,
    val SNCode: String,
    val QRCode: String,
    @SerializedName("DeviceType") val deviceType: String
)
