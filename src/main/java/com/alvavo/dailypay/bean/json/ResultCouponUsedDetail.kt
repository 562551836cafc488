/*
 * Describes one used coupon as Gson reads it from JSON; most fields map from capitalized keys
 * through SerializedName, while UserId and OrderNo match their keys by property name.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

/**
 * Only remark is declared nullable, and voucherChannel is the only numeric field; amount and
 * floorAmount stay strings.
 */
data class ResultCouponUsedDetail(
    @SerializedName("VoucherId") val voucherId:String,
    val UserId:String,
    @SerializedName("UseStartTime") val useStartTime:String,
    @SerializedName("UseEndTime") val useEndTime:String,
    val OrderNo:String,
    @SerializedName("Name") val name:String,
    @SerializedName("StoreName") val storeName:String,
    @SerializedName("CashName") val cashName:String,
    @SerializedName("VoucherChannel") val voucherChannel:Int,
    @SerializedName("VoucherType") val voucherType:String,
    @SerializedName("UseTime") val useTime:String,
    @SerializedName("Amount") val amount:String,
    @SerializedName("AvailableScope") val availableScope:String,
    @SerializedName("Remark") val remark:String?,
    @SerializedName("VoucherTypeName") val voucherTypeName:String,
    @SerializedName("FloorAmount") val floorAmount:String
)
