/*
 * Holds one member order's details as read from JSON, with amounts and fees as strings, pay type
 * and member type as integers, and the order's refunds as a list; only memberName may be null.
 */
package com.alvavo.dailypay.bean.json

import java.util.ArrayList

/**
 * Being a data class, equality and copy cover every field, and refundList is a mutable ArrayList
 * that callers can change in place.
 */
data class ResultMemberOrderDetail(
    val canRefundFee: String,
    val cashId: String,
    val cashName: String,
    val deviceName: String,
    val giveAmount: String,
    val memberCardNo: String,
    val memberName: String?,
    val orderTradeNo: String,
    val originTradeNo: String,
    val payType: Int,
    val refundList: ArrayList<RefundList>,
    val refundTotalFee: String,
    val remark: String,
    val storeId: String,
    val storeName: String,
    val totalAmount: String,
    val receiptAmount: String,
    val discountAmount: String,
    val tradeState: String,
    val tradeTime: String,
    val memberType: Int,
    val type: String,
    val balance: String

)
