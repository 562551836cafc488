package com.alvavo.dailypay.bean.json

/**
 * UnitPrice is a String and must be parsed before any arithmetic.
 */
data class CashModelBean(
    val CashMode: String,
    val UnitPrice: String
)
