package com.alvavo.dailypay.bean.json

/**
 * The balance and both amounts are Strings, so they must be parsed before any arithmetic.
 */
data class ResultRefundform(val Balance: String, val RechargeAmt: String,val GiveAmt: String)
