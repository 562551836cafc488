/*
 * Flags whether WeChat Pay and Alipay are each enabled.
 */
package com.alvavo.dailypay.bean.json

data class ResultPayOpen(
        val isWeixinOpen: Boolean,//描述：是否开通微信
        val isAlipayOpen: Boolean//描述：是否开通支付宝
)
