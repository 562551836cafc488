package com.alvavo.dailypay.bean.json

class ArgHandoverWork {

    var cashId: String? = null
    var id: String? = null
    /**
     * isAll starts false and print starts true unless the caller changes them.
     */
    var isAll = false
    var realCashId: String? = null
    var print = true
}
