package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

/**
 * 海报积分-收银员
 */
data class ResultDropCashById(
    @SerializedName("CasherList") val casherList: List<Casher>
)
