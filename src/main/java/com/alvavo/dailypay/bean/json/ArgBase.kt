/*
 * Common request envelope in which every field except method and biz_content starts with a fixed
 * default, and toString renders all eight fields as quoted text.
 */
package com.alvavo.dailypay.bean.json

import com.blankj.utilcode.util.TimeUtils

/**
 * description : 基础参数Bean
 */
class ArgBase {
    /**
     * app_uid : string
     * method : string
     * format : string
     * charset : string
     * sign : string
     * timestamp : string
     * version : string
     * biz_content : string
     */

    var app_uid = "YOUR_APP_UID"
    var method: String? = null
    var format = "json"
    var charset = "utf-8"
    var sign = "123"
    /**
     * Set once at construction to the current time as text, so a reused instance keeps its
     * creation time, not its send time.
     */
    var timestamp = TimeUtils.getNowString()
    var version = "1.0"
    var biz_content: String? = null
    override fun toString(): String {
        // A null method or biz_content prints as the text null inside the quotes, because string
        // concatenation converts null that way.
        return "ArgBase{" +
                "app_uid='" + app_uid + '\''.toString() +
                ", method='" + method + '\''.toString() +
                ", format='" + format + '\''.toString() +
                ", charset='" + charset + '\''.toString() +
                ", sign='" + sign + '\''.toString() +
                ", timestamp='" + timestamp + '\''.toString() +
                ", version='" + version + '\''.toString() +
                ", biz_content='" + biz_content + '\''.toString() +
                '}'.toString()
    }
}
