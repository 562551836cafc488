/*
 * Gson model for store details; fields keep their JSON key names and stay null when absent.
 */
package com.alvavo.dailypay.bean.json

class ResultStoreDetail {
    var stores_name: String? = null
    var contact_name: String? = null
    var contact_phone: String? = null
    var region_code: String? = null
    var address: String? = null
    var stores_logo: String? = null
}
