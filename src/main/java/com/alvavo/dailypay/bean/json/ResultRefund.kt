package com.alvavo.dailypay.bean.json

/**
 * This is a plain class, not a data class, so equality is by identity. Every field defaults to
 * null, so any of them may be absent.
 */
class ResultRefund {
    /// 退款流水号
    var refund_no: String? = null
    /// 平台退款单号
    var out_refund_no: String? = null
    /// 平台交易单号
    var out_trade_no: String? = null
    /// 收银点ID
    var cash_id: String? = null
    /// 收银点名称
    var cash_name: String? = null
    // 商户号
    var merchant_no: String? = null
    // 退款金额
    var refund_fee: String? = null
    // 原退款金额
    var origin_refund_fee: String? = null
    // 支付方式
    var pay_type: String? = null
    // 退款时间
    var refund_time: String? = null
}
