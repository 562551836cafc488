package com.alvavo.dailypay.bean.json

/**
 * describe:公告数据
 */
data class NoticeModel(
    val ReleaseTime: String,
    val notice_id: Int,
    val notice_image: String,
    val notice_title: String,
    val notice_uptime: String
)
