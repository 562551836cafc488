/*
 * Holds bank card fields as nullable, mutable strings plus an integer status starting at 0, and
 * implements Serializable.
 */
package com.alvavo.dailypay.bean.json

import java.io.Serializable

class ResultBankCardInfo : Serializable {
    var bank_card_number: String? = null
    var account_type: String? = null
    var bankcard_name: String? = null
    var apply_msg: String? = null
    var profit_man: String? = null
    var status: Int = 0
}
