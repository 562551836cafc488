package com.alvavo.dailypay.bean.json

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * getItemType returns Type, so the multi-item adapter picks each row's layout from it; it stays -1
 * until set.
 */
class OrderOutputModels : MultiItemEntity {
    var Id = 0
    var OrderAmount = 0.0
    var GroupData: String? = null
    var IsSection = false
    var CasherName: String?=null
    var CreateTime: String? = null
    var FinishAmount = 0.0
    var PayFuiouTradeNo: String? = null
    var PayOutTradeNo: String? = null
    var PaymentMethod = 0
    var PreAuthDate: String? = null
    var PreAuthOrderListOutputModels: List<OrderOutputModels>? = null
    var PreAuthOrderState = 0

    var Type = -1
    var preCount = "0"
    var cancleCount = "0"
    var completeCount = "0"
    override fun getItemType() = Type
}
