package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

/**
 * 我的卡券List
 */
data class ResultMyCouponListBean(
    @SerializedName("Amount") val amount: String,
    @SerializedName("Type") val type: Int,
    @SerializedName("Channel") val channel: Int,
    @SerializedName("FloorAmount") val floorAmount: String,
    @SerializedName("Id") val id: String,
    @SerializedName("Name") val name: String,
    @SerializedName("TypeName") val typeName: String,
    val PublishEndTime: String,
    val PublishStartTime: String,
    @SerializedName("ValidPeriodStartTime") val validPeriodStartTime: String,
    @SerializedName("TimeType") val timeType: String,
    @SerializedName("DurationDay") val durationDay: String,
    @SerializedName("ValidPeriodEndTime") val validPeriodEndTime: String,
    @SerializedName("PublishedNum") val publishedNum: Int,
    @SerializedName("Status") val status: Int,
    @SerializedName("SurplusNum") val surplusNum: Int,
    @SerializedName("TemplateId") val templateId: String,
    @SerializedName("UsedNum") val usedNum: Int,
    @SerializedName("IsPrivate") val isPrivate: Boolean
)
