package com.alvavo.dailypay.bean.json

/**
 * describe:订单数据父视图
 */
data class OrderDataFatherBean(
    val orderDataChild: List<OrderDataChildBean>?,
    val orderFeeChild: String,//收款总额
    val orderNumChild: String,//收款笔数
    val orderReceipFeeChild: String,//实收总额
    val orderReceiptNumChild: String,//实收笔数
    val orderRefundFeeChild: String,//退款总额
    val orderRefundNumChild: String,//退款总笔数
    val time: String//统计时间
)
