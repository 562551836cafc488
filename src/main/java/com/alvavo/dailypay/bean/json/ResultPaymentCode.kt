/*
 * Wraps a non-null, mutable ArrayList of PaymentCode entries.
 */
package com.alvavo.dailypay.bean.json

data class ResultPaymentCode(
        val list: ArrayList<PaymentCode>
)
