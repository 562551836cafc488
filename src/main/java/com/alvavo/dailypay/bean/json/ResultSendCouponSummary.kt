package com.alvavo.dailypay.bean.json

/**
 * Both counts are Strings and must be parsed before comparing them numerically.
 */
data class ResultSendCouponSummary(val SendCount: String, val EndCount: String)
