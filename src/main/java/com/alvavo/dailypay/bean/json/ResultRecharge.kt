/*
 * Wraps the single OrderTradeNo value from a JSON response.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultRecharge(@SerializedName("OrderTradeNo") val orderTradeNo: String)
