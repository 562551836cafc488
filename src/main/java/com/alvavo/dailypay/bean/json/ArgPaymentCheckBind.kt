/*
 * Two nullable string fields, cash_id and qr_code_id, null until assigned.
 */
package com.alvavo.dailypay.bean.json

class ArgPaymentCheckBind {
    var cash_id: String? = null
    var qr_code_id: String? = null
}
