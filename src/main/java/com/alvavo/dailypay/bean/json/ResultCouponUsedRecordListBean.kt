package com.alvavo.dailypay.bean.json

/**
 * UserId is an Int here but a String in ResultCouponUsedDetail.
 */
data class ResultCouponUsedRecordListBean(
    val VoucherId:String,
    val UserId:Int,
    val UseTime:String,
    val WeekDay:String,
    val Name:String,
    val StoreName:String,
    val CashName:String,
    val VoucherChannel:Int,
    val Id:String

)
