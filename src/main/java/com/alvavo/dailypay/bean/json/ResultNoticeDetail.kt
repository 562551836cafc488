package com.alvavo.dailypay.bean.json

/**
 * 通知公告详情
 */
data class ResultNoticeDetail(
    val notice_title: String,//标题
    val notice_content: String//内容
)
