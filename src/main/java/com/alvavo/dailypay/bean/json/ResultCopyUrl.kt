package com.alvavo.dailypay.bean.json

/**
 * One link each for WeChat and Alipay; neither field may be null.
 */
data class ResultCopyUrl(
        val WeixinUrl: String,
        val AlipayUrl: String
)
