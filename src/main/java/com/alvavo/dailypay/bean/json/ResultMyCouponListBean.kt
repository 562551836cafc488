package com.alvavo.dailypay.bean.json

/**
 * 我的卡券List
 */
data class ResultMyCouponListBean(
    val Amount: String,
    val Type: Int,
    val Channel: Int,
    val FloorAmount: String,
    val Id: String,
    val Name: String,
    val TypeName: String,
    val PublishEndTime: String,
    val PublishStartTime: String,
    val ValidPeriodStartTime: String,
    val TimeType: String,
    val DurationDay: String,
    val ValidPeriodEndTime: String,
    val PublishedNum: Int,
    val Status: Int,
    val SurplusNum: Int,
    val TemplateId: String,
    val UsedNum: Int,
    val IsPrivate: Boolean
)
