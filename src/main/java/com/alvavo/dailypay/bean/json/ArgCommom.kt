/*
 * Five nullable string fields; cash_id and cashId are separate properties that are never kept in
 * sync.
 */
package com.alvavo.dailypay.bean.json

class ArgCommom {
    var login_cashid: String? = null
    var stores_id: String? = null
    var cash_id: String? = null
    var userId: String? = null
    var cashId: String? = null
}
