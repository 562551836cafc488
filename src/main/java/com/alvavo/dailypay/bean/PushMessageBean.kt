package com.alvavo.dailypay.bean

/**
 * 透传消息体
 */
data class PushMessageBean(
        val AndroidPage:String,
        val H5Page:String,
        val IosPage:String,
        val MessageId:String,
        val out_trade_no:String,
        val order_type:String,
        val pay_time:String,
        val SelectTime:String,
        val SkipType:Int
)
