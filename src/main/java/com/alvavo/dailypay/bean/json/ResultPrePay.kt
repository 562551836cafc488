/*
 * Holds three strings; with no serialized-name annotations, the JSON keys must match these
 * snake_case names.
 */
package com.alvavo.dailypay.bean.json

data class ResultPrePay(val result_code: String,val pay_orderno: String,val result_msg: String)
