/*
 * Mutable holder of three nullable string fields, each null until assigned.
 */
package com.alvavo.dailypay.bean.json

/**
 * description : 获取结算银行卡
 */
class ArgBankCardInfo {

    var merchant_id: String? = null
    var cashier_id: String? = null
    var cash_type: String? = null
}
