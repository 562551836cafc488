/*
 * Five nullable string fields, each null until the caller assigns it.
 */
package com.alvavo.dailypay.bean.json

class ArgOrderDetail {
    var out_trade_no: String? = null
    var pay_time: String? = null
    var order_type: String? = null
    var merchant_id: String? = null
    var merchant_no: String? = null
}
