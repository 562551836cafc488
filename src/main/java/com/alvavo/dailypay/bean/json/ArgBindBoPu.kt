package com.alvavo.dailypay.bean.json

class ArgBindBoPu {
    var QRCode: String? = null
    var CashierId: String? = null
    /**
     * IsBinding starts true, unlike IsBind in ArgBinddragonfly, which starts false.
     */
    var IsBinding = true
}
