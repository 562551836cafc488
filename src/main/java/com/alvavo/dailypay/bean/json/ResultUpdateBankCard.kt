/*
 * Result of a bank card update, read by field name from JSON.
 */
package com.alvavo.dailypay.bean.json

data class ResultUpdateBankCard(
    val succes: String,
    val status: String,
    val apply_msg: String
)
