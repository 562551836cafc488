package com.alvavo.dailypay.bean.json

import com.chad.library.adapter.base.entity.node.BaseNode

data class CashItem(
    val CashId: Int,
    val CashName: String,
    var IsChecked: Boolean
) : BaseNode() {
    /**
     * Always null, so each item is a leaf with no child nodes.
     */
    override val childNode: MutableList<BaseNode>?
        get() = null

}
