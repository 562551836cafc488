/*
 * Pairs a list of used-coupon records with a separately reported total_count.
 */
package com.alvavo.dailypay.bean.json

import java.util.ArrayList

data class ResultCouponUsedRecordList(
    val list:ArrayList<ResultCouponUsedRecordListBean>,
    val total_count:Int
)
