package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

/**
 * 优惠券相关请求的结果
 */
data class ResultCouponDetail(
    @SerializedName("Amount") val amount: String,
    @SerializedName("FloorAmount") val floorAmount: String,
    @SerializedName("LimitNum") val limitNum: String,
    @SerializedName("Name") val name: String,
    @SerializedName("VoucherName") val voucherName: String,
    @SerializedName("Num") val num: String,
    @SerializedName("AvailableScope") val availableScope: String,
    @SerializedName("Remark") val remark: String?,
    @SerializedName("DurationDay") val durationDay: String,
    @SerializedName("TimeType") val timeType: String,
    val PublishEndTime: String,
    val PublishStartTime: String,
    @SerializedName("ValidPeriodStartTime") val validPeriodStartTime: String,
    @SerializedName("ValidPeriodEndTime") val validPeriodEndTime: String,
    @SerializedName("Status") val status: Int,
    @SerializedName("Id") val id: String,
    @SerializedName("TemplateId") val templateId: String,
    @SerializedName("Channel") val channel: String,
    @SerializedName("Scene") val scene: String?,
    @SerializedName("AppName") val appName: String?,
    val UserId: Int,
    @SerializedName("IsPrivate") val isPrivate: Boolean
)
