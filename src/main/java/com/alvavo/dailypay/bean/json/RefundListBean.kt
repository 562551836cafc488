/*
 * Immutable refund record that keeps fee, number, state and time as strings.
 */
package com.alvavo.dailypay.bean.json

data class RefundListBean(val refundFee: String, val refundOrderNo: String,  val refundState: String, val refundTime: String )
