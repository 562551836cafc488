/*
 * Holds one coupon use record as plain read-only values, where OrderNo alone may be null.
 */
package com.alvavo.dailypay.bean.json

data class ResultCouponRecordDetail(
    val CashName: String,
    val Name: String,
    val OrderNo: String?,
    val StoreName: String,
    val UseEndTime: String,
    val UseStartTime: String,
    val UseTime: String,
    val UserId: Int,
    val VoucherChannel: Int,
    val VoucherId: String,
    val VoucherType: String
)
