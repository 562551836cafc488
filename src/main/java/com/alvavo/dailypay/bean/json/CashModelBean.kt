/*
 * Maps the CashMode and UnitPrice JSON keys, keeping the price as a string.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class CashModelBean(
    @SerializedName("CashMode") val cashMode: String,
    @SerializedName("UnitPrice") val unitPrice: String
)
