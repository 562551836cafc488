/*
 * Order record parsed by Gson that also serves as a multi-type adapter item. itemType returns
 * type, so the JSON Type value chooses the row layout. Fields without annotations match JSON keys
 * by their own names.
 */
package com.alvavo.dailypay.bean.json

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

class OrderOutputModels : MultiItemEntity {
    var Id = 0
    @SerializedName("OrderAmount") var orderAmount = 0.0
    @SerializedName("GroupData") var groupData: String? = null
    var IsSection = false
    @SerializedName("CasherName") var casherName: String?=null
    var CreateTime: String? = null
    @SerializedName("FinishAmount") var finishAmount = 0.0
    @SerializedName("PayFuiouTradeNo") var payFuiouTradeNo: String? = null
    var PayOutTradeNo: String? = null
    @SerializedName("PaymentMethod") var paymentMethod = 0
    @SerializedName("PreAuthDate") var preAuthDate: String? = null
    /**
     * Nests the same class, so pre-auth orders can form a tree.
     */
    @SerializedName("PreAuthOrderListOutputModels") var preAuthOrderListOutputModels: List<OrderOutputModels>? = null
    @SerializedName("PreAuthOrderState") var preAuthOrderState = 0

    /**
     * Stays -1 when the JSON has no Type key.
     */
    @SerializedName("Type") var type = -1
    var preCount = "0"
    var cancleCount = "0"
    var completeCount = "0"
    override val itemType get() = type
}
