/*
 * Holds three nullable strings for a phone-number update request.
 */
package com.alvavo.dailypay.bean.json

class ArgUpdatePhone {
    var login_cash_id: String? = null
    var mobile: String? = null
    var code: String? = null
}
