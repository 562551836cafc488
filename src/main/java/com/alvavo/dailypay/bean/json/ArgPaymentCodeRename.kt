/*
 * Like ArgPaymentCodeBind, but client is an Int that defaults to 0.
 */
package com.alvavo.dailypay.bean.json

class ArgPaymentCodeRename {


    var cash_id: String? = null
    var qr_code_id: String? = null//二维码码盘的ID
    var client: Int = 0//"pos,0表示推送码单MQTT，1表示mobile手机端推送码单：
    var qr_code_name: String? = null
}
