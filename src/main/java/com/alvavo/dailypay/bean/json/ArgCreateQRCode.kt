/*
 * Request fields for creating a payment QR code; every field is null until set.
 */
package com.alvavo.dailypay.bean.json

/**
 * 生成收款二维码 (/api/pay/precreate)
 */
class ArgCreateQRCode {
    var cash_id: String? = null
    var client: String? = null
    var total_fee: String? = null
    var remark: String? = null
    var pay_type: String? = null
}
