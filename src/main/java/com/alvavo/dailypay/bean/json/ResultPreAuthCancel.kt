/*
 * Pre-auth cancel result; Gson maps the capitalized IsSuccess and Msg keys.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultPreAuthCancel(
        @SerializedName("IsSuccess") val isSuccess: Boolean,//描述：[IsSuccess] = true，则撤销成功
        @SerializedName("Msg") val msg: String//描述：返回提示信息
)
