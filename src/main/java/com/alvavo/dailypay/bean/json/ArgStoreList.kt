/*
 * Holds a store-list query; the paging values are strings and stay null until set.
 */
package com.alvavo.dailypay.bean.json

class ArgStoreList {
    var cash_id: String? = null //收银员id
    var cash_type: String? = null //角色
    var merchant_id: String? = null
    var page_index:String? = null
    var page_size: String? = null
}
