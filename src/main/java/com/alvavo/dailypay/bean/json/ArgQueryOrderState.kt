/*
 * Carries three nullable string arguments for an order-state query, all null until set.
 */
package com.alvavo.dailypay.bean.json

class ArgQueryOrderState {
    var client: String? = null
    var cash_id:String? = null
    var out_trade_no:String? = null
}
