package com.alvavo.dailypay.bean.json

/**
 * Count is a String, so parse it before any arithmetic.
 */
data class TradeStatisticsOutputModel(
    var Count: String,
    var PreAuthOrderState: Int
)
