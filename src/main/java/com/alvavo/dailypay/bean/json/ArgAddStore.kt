/*
 * Mutable request holder whose nine fields are all nullable strings, each left null until the
 * caller assigns it.
 */
package com.alvavo.dailypay.bean.json

class ArgAddStore {
    var stores_id: String? = null
    var stores_name: String? = null
    var contact_name: String? = null
    var contact_phone: String? = null
    var address: String? = null
    var region_code: String? = null
    var stores_logo: String? = null
    var cash_id: String? = null
    var cash_type: String? = null// 三种pos机通用1,天谕pos机4
}
