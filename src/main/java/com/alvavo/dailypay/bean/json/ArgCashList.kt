/*
 * Paging values are held as strings, so callers convert page numbers before assigning them.
 */
package com.alvavo.dailypay.bean.json

class ArgCashList {
    var login_cash_id: String? = null
    var stores_id: String? = null
    var merchant_id: String? = null
    var page_index: String? = null
    var page_size: String? = null
}
