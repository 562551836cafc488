/*
 * Carries two nullable strings for a refund check, both null until assigned.
 */
package com.alvavo.dailypay.bean.json

class ArgRefundCheck {
    var out_trade_no: String? = null
    var login_cash_id: String? = null
}
