/*
 * Immutable data class pairing a date string with an Int count; equality compares both values.
 */
package com.alvavo.dailypay.bean.json

data class ArrayOrderCount(
        val order_date: String,
        val total_count: Int
)
