package com.alvavo.dailypay.bean.json

class ArgBinddragonfly {
    var SnCode: String? = null
    var CashID: String? = null
    /**
     * IsBind starts false, so a caller that never sets it leaves false.
     */
    var IsBind = false
    var DeviceType: String? = null
}
