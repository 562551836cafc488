package com.alvavo.dailypay.bean.json

/**
 * Disabled and Checked are vars that count in equals and hashCode, so toggling them changes
 * equality.
 */
data class ResultPrinterTicketItem(val Label: String? = null, val Value: String? = null,
                                   var Disabled: Boolean = false, var Checked: Boolean = false)
