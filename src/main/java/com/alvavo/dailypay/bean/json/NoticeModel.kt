package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

/**
 * describe:公告数据
 */
data class NoticeModel(
    @SerializedName("ReleaseTime") val releaseTime: String,
    val notice_id: Int,
    val notice_image: String,
    val notice_title: String,
    val notice_uptime: String
)
