package com.alvavo.dailypay.bean.json

/**
 * IsError defaults to true, so leaving it out yields an error result.
 */
data class ResultBasePay(
        val Code: String,
        val Data: String,
        val Format: String,
        val IsError: Boolean = true,
        val Msg: String,
        val Version: String
)
