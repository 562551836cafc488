package com.alvavo.dailypay.bean.json

class ArgGetFapiaoTitle {
    var LoginCashId: String? = null
    /**
     * Both fields are optional strings and start null until set.
     */
    var Text: String? = null
}
