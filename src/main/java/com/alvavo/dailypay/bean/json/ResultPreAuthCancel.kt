package com.alvavo.dailypay.bean.json

/**
 * Check IsSuccess for the outcome, since Msg holds text either way.
 */
data class ResultPreAuthCancel(
        val IsSuccess: Boolean,//描述：[IsSuccess] = true，则撤销成功
        val Msg: String//描述：返回提示信息
)
