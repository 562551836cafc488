package com.alvavo.dailypay.bean

import com.google.gson.annotations.SerializedName

/**
 * 透传消息体
 */
data class PushMessageBean(
        @SerializedName("AndroidPage") val androidPage:String,
        @SerializedName("H5Page") val h5Page:String,
        val IosPage:String,
        @SerializedName("MessageId") val messageId:String,
        val out_trade_no:String,
        val order_type:String,
        val pay_time:String,
        @SerializedName("SelectTime") val selectTime:String,
        @SerializedName("SkipType") val skipType:Int
)
