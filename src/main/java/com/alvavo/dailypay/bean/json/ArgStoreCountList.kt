/*
 * Holds store statistics filters as seven nullable strings; the time range and the state and type
 * filters are text, unset by default.
 */
package com.alvavo.dailypay.bean.json

class ArgStoreCountList {
    var cash_id:String? = null
    var search_cash_id: String? = null
    var search_store_id: String? = null
    var pay_start_time: String? = null
    var pay_end_time: String? = null
    var pay_order_state: String? = null
    var pay_order_type: String? = null
}
