package com.alvavo.dailypay.bean.json

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

data class StoreItem(
    var IsChecked: Boolean,
    val StoreName: String,
    val CashItems: List<CashItem>
) : BaseExpandNode() {
    /**
     * Each access copies CashItems anew; edits to the result are not kept.
     */
    override val childNode: MutableList<BaseNode>?
        get() = CashItems.toMutableList<BaseNode>()
}
