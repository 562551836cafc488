package com.alvavo.dailypay.bean.json

/**
 * 消息列表对象
 */
data class ResultNotice(
    val list: ArrayList<NoticeModel>?,
    val total_count: Int//通知数量
)
