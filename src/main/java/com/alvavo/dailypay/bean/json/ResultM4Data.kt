package com.alvavo.dailypay.bean.json

/**
 * 查询m4信息的返回数据bean类
 */
data class ResultM4Data(
    val AlipayAccount: String,
    val LegalPerson: String,
    val IsM4Level: Boolean
)
