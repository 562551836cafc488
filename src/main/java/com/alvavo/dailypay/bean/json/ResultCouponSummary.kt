/*
 * Gson maps capitalized JSON keys onto these coupon counts, each held as a string rather than a
 * number.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultCouponSummary(
    @SerializedName("PreReceiveCount") val preReceiveCount:String,
    @SerializedName("PreUseCount") val preUseCount:String,
    @SerializedName("ReceiveCount") val receiveCount:String,
    @SerializedName("UseCount") val useCount:String
)
