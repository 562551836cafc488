/*
 * Nullable member summary; balance is held as a string, not a number.
 */
package com.alvavo.dailypay.bean.json

data class MemberDataBean(
    val cardNo: String?,
    val name: String?,
    val balance: String?
)
