/*
 * Maps a cash entry from JSON keys such as CashId into a list node whose IsChecked selection can
 * be changed after parsing.
 */
package com.alvavo.dailypay.bean.json

import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.annotations.SerializedName

data class CashItem(
    @SerializedName("CashId") val cashId: Int,
    @SerializedName("CashName") val cashName: String,
    @SerializedName("IsChecked") var isChecked: Boolean
) : BaseNode() {
    /**
     * Returning null makes every item a leaf with no children to expand.
     */
    override val childNode: MutableList<BaseNode>?
        get() = null

}
