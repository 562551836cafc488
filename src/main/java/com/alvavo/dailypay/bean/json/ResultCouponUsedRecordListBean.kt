/*
 * One row of the used-coupon record list; Gson fills it, matching VoucherId and UserId by property
 * name.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

/**
 * UserId is an Int here but a String in ResultCouponUsedDetail.
 */
data class ResultCouponUsedRecordListBean(
    val VoucherId:String,
    val UserId:Int,
    @SerializedName("UseTime") val useTime:String,
    @SerializedName("WeekDay") val weekDay:String,
    @SerializedName("Name") val name:String,
    @SerializedName("StoreName") val storeName:String,
    @SerializedName("CashName") val cashName:String,
    @SerializedName("VoucherChannel") val voucherChannel:Int,
    @SerializedName("Id") val id:String

)
