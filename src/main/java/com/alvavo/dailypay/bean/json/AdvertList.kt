/*
 * Immutable advert record: id, title, resource URL and type, jump type, and per-platform links.
 */
package com.alvavo.dailypay.bean.json

data class AdvertList(
        val androidLink: String,
        val h5Link: String,
        val id: String,
        val resourcesUrl: String,
        val resourcesType: String,
        val iosLink: String,
        val jumpType: String,
        val showTarget: String,
        val title: String,
        val wechatLink: String
)
