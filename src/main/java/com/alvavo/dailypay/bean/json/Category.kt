/*
 * Maps a titled value with an optional string map from JSON, and serves as an entry in a sectioned
 * list.
 */
package com.alvavo.dailypay.bean.json

import com.chad.library.adapter.base.entity.SectionEntity
import com.google.gson.annotations.SerializedName

data class Category(
    @SerializedName("Items") val items: Map<String, String>?,
    @SerializedName("Title") val title: String,
    @SerializedName("Value") val value: String,
    var header: Boolean = true
) : SectionEntity {
    /**
     * Since header defaults to true, an entry renders as a section header until header is set to
     * false.
     */
    override val isHeader: Boolean
        get() = header
}
