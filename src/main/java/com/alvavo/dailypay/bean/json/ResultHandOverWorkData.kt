/*
 * Holds hand-over data: merchant info, a mutable list of payDatas rows with a sumData of the same
 * type, print title and flags, and optional order and recharge lists.
 */
package com.alvavo.dailypay.bean.json

/**
 * Only orders and memberRechargeData may be null, so readers must check them before use.
 */
data class ResultHandOverWorkData(
    var id: String,
    val currentHandOverTime: String,
    val lastHandOverTime: String,
    val canPatchTicket: Boolean,
    val merchantInfo: merchantInfo,
    val payDatas: MutableList<payDatas>,
    val sumData: payDatas,
    val orders: List<ResultOrderDetail>?,
    val printTitle: String,
    val memberRechargeData: List<memberRechargeData>?,
    val hasMemberCard: Boolean,
    val printDetail: Boolean,
    val printRecharge: Boolean
)
