/*
 * Binds the tree node at view type 2 into the `item_node_second` layout. It casts each node to
 * `CashItem` and copies its checked flag and name into the checkbox and title. It only reads state
 * and attaches no listener, so it writes nothing back to the item.
 */
package com.alvavo.dailypay.adapter

import android.widget.CheckBox
import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.CashItem

class SecondProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = 2
    override val layoutId: Int
        get() = R.layout.item_node_second

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        val item = data as CashItem
        val itemView = helper.itemView
        val cb = itemView.findViewById<CheckBox>(R.id.cb_second)
        cb.isChecked = item.isChecked
        val name = itemView.findViewById<TextView>(R.id.title)
        name.text = item.cashName
    }
}
