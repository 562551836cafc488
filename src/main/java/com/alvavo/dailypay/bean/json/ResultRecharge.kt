package com.alvavo.dailypay.bean.json

/**
 * Holds only the order trade number as a non-null String.
 */
data class ResultRecharge(val OrderTradeNo: String)
