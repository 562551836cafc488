package com.alvavo.dailypay.bean.json

/**
 * MallCodeUrl is nullable, so callers must handle a missing URL.
 */
data class ResultMemebermallImage(
        val MallCodeUrl: String?
)
