/*
 * Immutable order trade record that keeps amount, state and time as raw strings.
 */
package com.alvavo.dailypay.bean.json

data class RefundList(val orderTradeNo: String, val orderTradeState: String, val orderTradeTime: String, val totalAmount: String )
