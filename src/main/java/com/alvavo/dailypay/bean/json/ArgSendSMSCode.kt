/*
 * Holds the two nullable strings sent with an SMS-code request.
 */
package com.alvavo.dailypay.bean.json

class ArgSendSMSCode {
    var login_cash_id: String? = null
    var mobile: String? = null
}
