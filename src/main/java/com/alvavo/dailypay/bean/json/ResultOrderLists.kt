/*
 * Holds one queried order row as mutable fields that start null or zero, so an instance can be
 * created empty and filled in later.
 */
package com.alvavo.dailypay.bean.json

/**
 * 订单查询
 */

class ResultOrderLists {

        var time: String? = null
        var state: String? = null
        var order_type: String? = null
        var type: Int = 0
        var cash_name: String? = null
        var order_num_child: String? = null
        var order_fee_child: String? = null
        /**
         * The amount fields are Double here, but can_refund_amount is a String.
         */
        var amount: Double? = null
        var can_refund_amount: String? = null
        var pay_time: String? = null
        var storeid: String? = null

        var out_trade_no: String? = null
        var totalFee: Double? = null
}
