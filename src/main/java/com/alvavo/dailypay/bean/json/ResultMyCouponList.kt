/*
 * Coupon list result: the returned entries together with a total_count value.
 */
package com.alvavo.dailypay.bean.json

import java.util.ArrayList

data class ResultMyCouponList (
    val list: ArrayList<ResultMyCouponListBean>,
    val total_count: Int
)
