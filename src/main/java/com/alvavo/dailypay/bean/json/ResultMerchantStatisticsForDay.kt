/*
 * Statistics result with summed amounts and counts for fees, refunds, discounts, commission and
 * cash, plus lists of ArrayOrderCount, ArrayOrderFee and ArrayOrderPeopeNumber entries;
 * total_count is the one Int count.
 */
package com.alvavo.dailypay.bean.json

data class ResultMerchantStatisticsForDay(
    val array_order_count: List<ArrayOrderCount>,
    val array_order_fee: List<ArrayOrderFee>,
    val array_order_peope_number: List<ArrayOrderPeopeNumber>,
    val average_fee: Double,
    val commission_balance: Double,
    val discount_amount: Double,
    val net_money: Double,
    val people_number: Double,
    val receipt_amount: Double,
    val refund_count: Double,
    val refund_fee: Double,
    val refund_total_fee: Double,
    val total_count: Int,
    val total_fee: Double,
    val cash_total_amount: Double,
    val cash_refund_amount: Double
)
