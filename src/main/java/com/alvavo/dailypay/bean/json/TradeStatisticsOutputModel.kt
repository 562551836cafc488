/*
 * Gson maps the JSON keys Count and PreAuthOrderState onto these two mutable fields.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class TradeStatisticsOutputModel(
    @SerializedName("Count") var count: String,
    @SerializedName("PreAuthOrderState") var preAuthOrderState: Int
)
