/*
 * Holds a CashListCountBean list plus order, receipt and refund totals, with fees as Double and
 * counts as String.
 */
package com.alvavo.dailypay.bean.json

data class ResultCashCountList(
        val cashList: List<CashListCountBean>,
        val orderFee: Double,
        val orderNum: String,
        val receiptFee: Double,
        val receiptNum: String,
        val refundFee: Double,
        val refundNum: String
)
