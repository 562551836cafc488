/*
 * Wraps an UpdataModel payload together with a response code, a message and a success flag.
 */
package com.alvavo.dailypay.bean.json

data class UpdataBean(
    val code: Int,
    val data: UpdataModel,
    val message: String,
    val success: Boolean
)
