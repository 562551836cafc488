/*
 * Gson maps the JSON keys WeixinUrl and AlipayUrl onto two camelCase String properties.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultCopyUrl(
        @SerializedName("WeixinUrl") val weixinUrl: String,
        @SerializedName("AlipayUrl") val alipayUrl: String
)
