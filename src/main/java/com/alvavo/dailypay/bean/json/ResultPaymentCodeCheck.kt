/*
 * Both state and msg are nullable strings, null until assigned.
 */
package com.alvavo.dailypay.bean.json

/**
 * 收款码绑定检查 (api.dailypay.qrcode.checkbind)
 */
class ResultPaymentCodeCheck {
    var state: String? = null
    var msg: String? = null
}
