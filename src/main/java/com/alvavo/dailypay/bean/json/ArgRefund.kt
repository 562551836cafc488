/*
 * Holds refund request arguments as seven nullable strings, all null until set; refund_fee is text
 * rather than a number.
 */
package com.alvavo.dailypay.bean.json

class ArgRefund {
    var merchant_no: String? = null
    var refund_fee: String? = null
    var client: String? = null
    var out_trade_no: String? = null

    var cash_id:String? = null
    var remark:String? = null
    var refund_password:String? = null

}
