/*
 * Serializable, so a whole result can travel in an Intent extra or a Bundle. Every field is a
 * nullable string.
 */
package com.alvavo.dailypay.bean.json

import java.io.Serializable

/**
 * 结算信息 (api.dailypay.bankremit.getinfo)
 */
class ResultGetMoenyInfo : Serializable {
    var order_no: String? = null
    var merchant_name: String? = null
    var amount: String? = null
    var settle_acnt_nm: String? = null
    var settle_acnt_no: String? = null
    var remit_date: String? = null
}
