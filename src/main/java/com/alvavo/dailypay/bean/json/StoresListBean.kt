/*
 * Holds one store's fee, receipt and refund amounts and counts; only state is mutable and
 * nullable.
 */
package com.alvavo.dailypay.bean.json

data class StoresListBean(
    val storeFee:Double,
    val storeID:String,
    val storeName:String,
    val storeNum:String,
    val storeReceiptFee:Double,
    val storeReceiptNum:String,
    val storeRefundFee:Double,
    val storeRefundNum:String,
    var state:String?
)
