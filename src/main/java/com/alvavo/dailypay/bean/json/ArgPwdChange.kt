/*
 * Holds a password-change request; cash_id defaults to an empty string, while the other fields
 * start as null.
 */
package com.alvavo.dailypay.bean.json

class ArgPwdChange {
    var password: String? = null
    var password_new: String? = null
    var password_old: String? = null
    var cash_id: String = ""
}
