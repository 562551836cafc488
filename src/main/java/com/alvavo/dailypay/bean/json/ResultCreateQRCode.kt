/*
 * Two nullable strings: the QR code's url and the trade number.
 */
package com.alvavo.dailypay.bean.json

/**
 * 生成收款二维码的结果
 */
class ResultCreateQRCode {
    var qr_code_url: String? = null
    var out_trade_no: String? = null
}
