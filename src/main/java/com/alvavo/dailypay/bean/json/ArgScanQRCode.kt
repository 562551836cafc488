/*
 * Holds a QR-code payment request; only client and client_type have non-null defaults, 0 and "1".
 */
package com.alvavo.dailypay.bean.json

class ArgScanQRCode {
    //二维码
    var auth_code: String? = null
    var cash_id: String? = null
    /**
     * client is an Int here, unlike the nullable String client fields in the other request
     * classes.
     */
    var client: Int = 0
    var client_type: String = "1"
    var extendParams :String? = null
    var order_amt: String? = null
    var remark: String? = null
    var goods_desc: String? = null
    var total_fee: String? = null
}
