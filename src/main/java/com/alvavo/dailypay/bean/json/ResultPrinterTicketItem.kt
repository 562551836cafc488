/*
 * Holds one Gson-mapped label and value entry, plus two mutable flags.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

/**
 * Label and Value may be missing and then stay null, while disabled and checked are var so callers
 * can change them after parsing.
 */
data class ResultPrinterTicketItem(@SerializedName("Label") val label: String? = null, @SerializedName("Value") val value: String? = null,
                                   @SerializedName("Disabled") var disabled: Boolean = false, @SerializedName("Checked") var checked: Boolean = false)
