/*
 * Gson maps the JSON keys "Balance" and "OrderTradeTime" to camelCase properties, while the other
 * fields keep their JSON key names as written.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultMemberRechargeOrderDetail(
    @SerializedName("Balance") val balance: String,
    val CardNo: String,
    val GiveAmt: String,
    val OrderTradeNo: String,
    @SerializedName("OrderTradeTime") val orderTradeTime: String,
    val RechargeAmt: String
)
