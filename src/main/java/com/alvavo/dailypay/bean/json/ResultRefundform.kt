/*
 * Maps the Balance, RechargeAmt and GiveAmt JSON keys to three strings.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

/**
 * The amounts stay strings, so any arithmetic must parse them first.
 */
data class ResultRefundform(@SerializedName("Balance") val balance: String, @SerializedName("RechargeAmt") val rechargeAmt: String,@SerializedName("GiveAmt") val giveAmt: String)
