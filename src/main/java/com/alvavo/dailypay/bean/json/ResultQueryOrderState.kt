/*
 * All four fields are nullable strings, so state is held as text such as "10".
 */
package com.alvavo.dailypay.bean.json

/**
 * 订单状态查询结果 (/api/pay/query)，state "10" 为已支付
 */
class ResultQueryOrderState {
    var state: String? = null
    var out_trade_no: String? = null
    var pay_type: String? = null
    var pay_time: String? = null
}
