/*
 * Expandable tree node for a store, parsed from JSON, whose children are its cash items.
 */
package com.alvavo.dailypay.bean.json

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.annotations.SerializedName

data class StoreItem(
    @SerializedName("IsChecked") var isChecked: Boolean,
    @SerializedName("StoreName") val storeName: String,
    @SerializedName("CashItems") val cashItems: List<CashItem>
) : BaseExpandNode() {
    /**
     * Builds a fresh list on each read, so edits to it do not change cashItems.
     */
    override val childNode: MutableList<BaseNode>?
        get() = cashItems.toMutableList<BaseNode>()
}
