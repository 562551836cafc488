/*
 * Holds two read-only Boolean flags, HasPermission and HasVoucher, compared by value.
 */
package com.alvavo.dailypay.bean.json

data class ResultAliCouponSet(
        val HasPermission: Boolean,
        val HasVoucher: Boolean
)
