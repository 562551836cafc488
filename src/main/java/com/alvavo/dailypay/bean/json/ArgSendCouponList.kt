package com.alvavo.dailypay.bean.json

class ArgSendCouponList {

    var UserId: String? = null
    var Status: Int = 0
    /**
     * Defaults ask for page 1 with ten rows; Page counts from 1.
     */
    var Page: Int = 1
    var Type: Int = 1
    var Channel: Int = 1
    var Rows = 10
}
