package com.alvavo.dailypay.bean.json

// 简述：交易数据
data class payDatas(
    val discountAmount: String,
    var payType: Int,
    val receiptAmount: String,
    val refundAmount: String,
    val refundTotalCount: Int,
    val refundTotalFee: String,
    val totalCount: Int,
    val totalFee: String,

    val storeTotalFee: String,
    val storeTotalCount: Int,
    val storeReceiptFee: String,
    val storeDiscountFee: String,
    val storeRefundTotalFee: String,
    val storeRefundTotalCount: Int,
    val storeRefundReceiptFee: String,
    val netFee: String,

    val storeRechargeCount:Int,
    val storeRechargeAmount: String,
    val storeGiveAmount:String,
    val storeRefundBalanceCount:Int,
    val storeRefundBalanceAmount:String
)
