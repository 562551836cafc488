/*
 * Holds payment code image data: two reassignable image strings and one fixed image URL.
 */
package com.alvavo.dailypay.bean.json

data class ResultGetPaymentCode(
    var image: String,
    var image2: String,
    val imageUrl: String
)
