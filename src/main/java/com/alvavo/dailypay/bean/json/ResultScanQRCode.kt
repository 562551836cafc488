/*
 * Three nullable strings, each null until something assigns it.
 */
package com.alvavo.dailypay.bean.json

/**
 * 扫码支付结果 (/api/pay/barcodepay)
 */
class ResultScanQRCode {
    var out_trade_no: String? = null
    var pay_type: String? = null
    var pay_time: String? = null
}
