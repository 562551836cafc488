package com.alvavo.dailypay.bean.json

/**
 * Success flag paired with its message, and neither field has a default.
 */
data class ResultBoPo(
        val IsSuccess: Boolean,
        val Message: String
)
