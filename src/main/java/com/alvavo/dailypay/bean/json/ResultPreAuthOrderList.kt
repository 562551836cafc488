package com.alvavo.dailypay.bean.json

/**
 * Both lists are mutable vars, so holders can swap or edit them.
 */
data class ResultPreAuthOrderList(
//        描述：返回的结果数
        var OrderListOutputModels: MutableList<OrderOutputModels>,
        var TradeStatisticsOutputModels: MutableList<TradeStatisticsOutputModel>

)
