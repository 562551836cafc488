/*
 * Both fields are nullable strings; remit_date takes date text that is already formatted.
 */
package com.alvavo.dailypay.bean.json

class ArgGetMoenyInfo {
    var merchant_id: String? = null
    var remit_date: String? = null
}
