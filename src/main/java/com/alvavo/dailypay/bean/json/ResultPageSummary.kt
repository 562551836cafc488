/*
 * Holds today's order amount and order count, both kept as strings.
 */
package com.alvavo.dailypay.bean.json

data class ResultPageSummary(
        val todayOrderFee: String,//描述：(暂时抽取当日交易金额)
        val todayOrderNum: String//描述：(暂时抽取当日交易笔数)
)
