package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

/**
 * 蜻蜓设备信息
 */
class ResultDagonflyInfo (
    @SerializedName("CashID") val cashID: Int,
    val CashType: String,
    @SerializedName("DeviceType") val deviceType: String,
    val Imageurl: String,
    val LoginName: String,
    val Password: String,
    @SerializedName("RealName") val realName: String,
    val State: Int,
    val StoresId: String,
    val WorkKey: String,
    @SerializedName("ParaJson") val paraJson: String?,
    @SerializedName("StoresName") val storesName: String
)
