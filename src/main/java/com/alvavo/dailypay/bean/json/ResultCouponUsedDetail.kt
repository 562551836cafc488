package com.alvavo.dailypay.bean.json

/**
 * Remark alone is nullable; Amount, FloorAmount and every time field are held as strings.
 */
data class ResultCouponUsedDetail(
    val VoucherId:String,
    val UserId:String,
    val UseStartTime:String,
    val UseEndTime:String,
    val OrderNo:String,
    val Name:String,
    val StoreName:String,
    val CashName:String,
    val VoucherChannel:Int,
    val VoucherType:String,
    val UseTime:String,
    val Amount:String,
    val AvailableScope:String,
    val Remark:String?,
    val VoucherTypeName:String,
    val FloorAmount:String
)
