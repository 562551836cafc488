package com.alvavo.dailypay.bean.json

/**
 * Field names keep their capitals; amounts and trade time stay unparsed strings.
 */
data class ResultMemberRechargeOrderDetail(
    val Balance: String,
    val CardNo: String,
    val GiveAmt: String,
    val OrderTradeNo: String,
    val OrderTradeTime: String,
    val RechargeAmt: String
)
