/*
 * Four nullable strings; client is text here but an Int in ArgPaymentCodeRename.
 */
package com.alvavo.dailypay.bean.json

class ArgPaymentCodeBind {


    var cash_id: String? = null
    var qr_code_id: String? = null//二维码码盘的ID
    var client: String? = null//"pos
    var qr_code_name: String? = null

}
