package com.alvavo.dailypay.bean.json

/**
 * All four counts are strings, so parse them before doing arithmetic.
 */
data class ResultCouponSummary(
    val PreReceiveCount:String,
    val PreUseCount:String,
    val ReceiveCount:String,
    val UseCount:String
)
