package com.alvavo.dailypay.bean.json

/**
 * 现金购手机号获取用户名
 */
data class ResultGetCashByPhone(
    val cashID: String,
    val realName: String
)
