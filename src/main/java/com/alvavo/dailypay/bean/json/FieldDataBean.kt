/*
 * Nullable record pairing a bank name with a rate and rate label.
 */
package com.alvavo.dailypay.bean.json

data class FieldDataBean(
    val bankFqRate: Float?,
    val bankFqRateName: String?,
    val bankName: String?
)
