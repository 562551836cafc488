/*
 * Holds member-order totals parsed from JSON, with an amount and a count as strings for each of
 * consume, give, recharge, refund and refund balance, plus a list of MemberOrderListDate entries.
 */
package com.alvavo.dailypay.bean.json

data class ResultMemberOrderList(
    val consumeTotalAmount: String,
    val consumeTotalCount: String,
    val giveTotalAmount: String,
    val giveTotalCount: String,
    val rechargeTotalAmount: String,
    val rechargeTotalCount: String,
    val refundTotalAmount: String,
    val refundTotalCount: String,
    val refundBalanceTotalAmount: String,
    val refundBalanceTotalCount: String,
    val storeDate: List<MemberOrderListDate>
)
