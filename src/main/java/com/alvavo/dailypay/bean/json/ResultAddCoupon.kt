package com.alvavo.dailypay.bean.json

/**
 * ErrorMsg is declared non-null, so it must hold a value even on success.
 */
data class ResultAddCoupon(
        val ErrorMsg: String,
        val Success: Boolean,
        val TemplateId: String
)
