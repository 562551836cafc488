/*
 * Groups monthly rows, each pairing an order date with a fee string.
 */
package com.alvavo.dailypay.bean.json

import java.util.ArrayList

class ResultMerchantMonthFee {
    /**
     * Starts null, so callers must check it before iterating.
     */
    var array_month: ArrayList<ArrayMonthBean>? = null

    class ArrayMonthBean(
            var order_date: String?,
            var total_fee: String?
    )
}
