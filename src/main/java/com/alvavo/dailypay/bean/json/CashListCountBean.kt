/*
 * Carries one cash's fee, receipt and refund totals and counts, plus a mutable nullable state.
 */
package com.alvavo.dailypay.bean.json

data class CashListCountBean(
    val cashFee: Double,
    val cashId: String,
    val cashName: String,
    val cashNum: String,
    val cashReceiptFee: Double,
    val cashReceiptNum: String,
    val cashRefundFee: Double,
    val cashRefundNum: String,
    var state: String?
)
