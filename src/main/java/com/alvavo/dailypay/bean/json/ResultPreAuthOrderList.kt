/*
 * Pre-auth order list result; Gson reads the capitalized keys into two mutable lists, order rows
 * and trade statistics.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultPreAuthOrderList(
//        描述：返回的结果数
        @SerializedName("OrderListOutputModels") var orderListOutputModels: MutableList<OrderOutputModels>,
        @SerializedName("TradeStatisticsOutputModels") var tradeStatisticsOutputModels: MutableList<TradeStatisticsOutputModel>

)
