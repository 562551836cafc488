package com.alvavo.dailypay.bean.json

/**
 * 海报积分-收银员
 */
data class ResultDropCashById(
    val CasherList: List<Casher>
)
