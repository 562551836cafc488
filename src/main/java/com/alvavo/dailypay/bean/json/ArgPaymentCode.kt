/*
 * Two nullable string fields, each null until the caller sets it.
 */
package com.alvavo.dailypay.bean.json

class ArgPaymentCode {

    var cash_id: String? = null
    var client: String? = null//"pos"

}
