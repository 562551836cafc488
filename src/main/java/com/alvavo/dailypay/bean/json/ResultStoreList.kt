/*
 * Gson model for a store list with a string total count; each nested row's fields stay null when
 * their key is absent.
 */
package com.alvavo.dailypay.bean.json

class ResultStoreList {
    var total_count: String? = null
    var list: ArrayList<storemanagerBean>? = null

    class storemanagerBean {
        var stores_name: String? = null
        var contact_name: String? = null
        var stores_id: String? = null
        var contact_phone: String? = null
        var stores_logo: String? = null
    }
}
