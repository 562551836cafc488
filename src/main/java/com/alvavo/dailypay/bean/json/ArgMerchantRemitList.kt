package com.alvavo.dailypay.bean.json

class ArgMerchantRemitList {
    var UserId: String? = null
    /**
     * PageSize and PageIndex start at 0 and are never null here.
     */
    var PageSize: Int = 0
    var PageIndex: Int = 0
}
