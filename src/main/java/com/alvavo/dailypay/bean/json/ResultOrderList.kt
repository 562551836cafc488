/*
 * Holds order query totals as strings for traded, received and refunded amounts and counts, plus a
 * nullable list of order groups.
 */
package com.alvavo.dailypay.bean.json

data class ResultOrderList(
        val orderDataFather: MutableList<OrderDataFatherBean>?,//描述：返回的结果数
        val orderFee: String,//描述：总交易金额
        val orderNum: String,//描述：总交易笔数
        val receiptFee: String,//描述：总到账金额
        val receiptNum: String,//描述：总到账笔数
        val refundFee: String,//描述：总退款金额
        val refundNum: String//描述：总退款笔数
)
