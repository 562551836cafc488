package com.alvavo.dailypay.bean.json

/**
 * Wrapper for the category list; the capitalised property name matches the other JSON beans.
 */
data class ResultDiscount(
    val Categories: List<Category>
)
