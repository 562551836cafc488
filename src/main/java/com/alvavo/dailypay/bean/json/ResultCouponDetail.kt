package com.alvavo.dailypay.bean.json

/**
 * 优惠券相关请求的结果
 */
data class ResultCouponDetail(
    val Amount: String,
    val FloorAmount: String,
    val LimitNum: String,
    val Name: String,
    val VoucherName: String,
    val Num: String,
    val AvailableScope: String,
    val Remark: String?,
    val DurationDay: String,
    val TimeType: String,
    val PublishEndTime: String,
    val PublishStartTime: String,
    val ValidPeriodStartTime: String,
    val ValidPeriodEndTime: String,
    val Status: Int,
    val Id: String,
    val TemplateId: String,
    val Channel: String,
    val Scene: String?,
    val AppName: String?,
    val UserId: Int,
    val IsPrivate: Boolean
)
