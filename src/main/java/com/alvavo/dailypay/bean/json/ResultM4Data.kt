package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

/**
 * 查询m4信息的返回数据bean类
 */
data class ResultM4Data(
    @SerializedName("AlipayAccount") val alipayAccount: String,
    @SerializedName("LegalPerson") val legalPerson: String,
    @SerializedName("IsM4Level") val isM4Level: Boolean
)
