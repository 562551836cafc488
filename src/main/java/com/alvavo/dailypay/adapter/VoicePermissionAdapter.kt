/*
 * Tree list adapter that gives StoreItem nodes type 1 and CashItem nodes type 2, and registers two
 * node providers in init. Any other node gets type -1.
 */
package com.alvavo.dailypay.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.alvavo.dailypay.bean.json.CashItem
import com.alvavo.dailypay.bean.json.StoreItem

class VoicePermissionAdapter : BaseNodeAdapter() {

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return when (node) {
            is StoreItem -> 1
            is CashItem -> 2
            else -> -1
        }
    }

    init {
        addNodeProvider(FirstProvider())
        addNodeProvider(SecondProvider())
    }
    companion object {
        const val EXPAND_COLLAPSE_PAYLOAD = 110
    }
}
