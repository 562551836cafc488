/*
 * Holds a stores list plus order, receipt and refund fees and counts from JSON.
 */
package com.alvavo.dailypay.bean.json

data class ResultStoreCountList(
    val storesList: ArrayList<StoresListBean>,
    val orderFee: Double,
    val orderNum: String,
    val receiptFee: Double,
    val receiptNum: String,
    val refundFee: Double,
    val refundNum: String
)
