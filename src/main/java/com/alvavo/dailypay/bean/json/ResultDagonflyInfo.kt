package com.alvavo.dailypay.bean.json

/**
 * 蜻蜓设备信息
 */
class ResultDagonflyInfo (
    val CashID: Int,
    val CashType: String,
    val DeviceType: String,
    val Imageurl: String,
    val LoginName: String,
    val Password: String,
    val RealName: String,
    val State: Int,
    val StoresId: String,
    val WorkKey: String,
    val ParaJson: String?,
    val StoresName: String
)
