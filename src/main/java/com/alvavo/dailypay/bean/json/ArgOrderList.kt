/*
 * Filter fields held as nullable strings, amount bounds included.
 */
package com.alvavo.dailypay.bean.json

class ArgOrderList {

    var login_cashid: String? = null
    var state: String? = null
    var order_type: String? = null// 1:微信,2:支付宝,3:农行卡6, 支持网商
    /**
     * Declared as val with value true, so callers cannot change it.
     */
    val order_type_fixed: Boolean? = true
    var pay_start_time: String? = null
    var pay_end_time: String? = null
    var cash_id: String? = null
    var stores_id: String? = null
    var pay_start_money: String? = null
    var pay_end_money: String? = null
}
