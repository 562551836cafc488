package com.alvavo.dailypay.bean.json

import com.chad.library.adapter.base.entity.SectionEntity

data class Category(
    val Items: Map<String, String>?,
    val Title: String,
    val Value: String,
    var header: Boolean = true
) : SectionEntity {
    /**
     * Follows the mutable header flag, which defaults to true.
     */
    override val isHeader: Boolean
        get() = header
}
