/*
 * Holds a batch number and serial number pair, either of which may be null.
 */
package com.alvavo.dailypay.bean.json

data class CardDataBean(
    val batchNo: String?,
    val serialNo: String?
)
