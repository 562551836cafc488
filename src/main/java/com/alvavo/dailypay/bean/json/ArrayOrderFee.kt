/*
 * Pairs a date string with a Double fee; neither has a default, so both must be given.
 */
package com.alvavo.dailypay.bean.json

data class ArrayOrderFee(
        val order_date: String,
        val total_fee: Double
)
