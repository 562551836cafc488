/*
 * makeup starts as true, so it is sent as true unless cleared.
 */
package com.alvavo.dailypay.bean.json

class ArgOrderPrint {
    var no: String? = null//订单流水号
    var noType: Int? = null//流水号类型，0平台流水号，1商户自定义流水号
    var cashId: String? = null
    var makeup: Boolean = true
}
