package com.alvavo.dailypay.bean.json

/**
 * Both fields stay null until assigned, so readers must handle null.
 */
class OemConfingBean {
    var ColorType: String? = null
    var PhoneNumber: String? = null

}
