/*
 * Describes one recharge trade type: the amounts are strings, while tradeType and rechargeCount
 * are Ints.
 */
package com.alvavo.dailypay.bean.json

data class memberRechargeData(
    val tradeType: Int,
    val tradeTypeName: String,
    val rechargeAmount: String,
    val giveAmount: String,
    val rechargeCount:Int
)
