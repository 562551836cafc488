/*
 * Binds each ResultPrinterTicketItem to a row: the checkbox shows checked, the title shows label,
 * and the checkbox is disabled when disabled is true.
 */
package com.alvavo.dailypay.adapter

import android.widget.CheckBox
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.ResultPrinterTicketItem

class PrinterTicketItemAdapter(layoutResId: Int) : BaseQuickAdapter<ResultPrinterTicketItem, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: ResultPrinterTicketItem) {
        with(holder.itemView){
            // Only view state is set here; convert attaches no listener, so toggling the box does
            // not change the item.
            findViewById<CheckBox>(R.id.cb_check).isChecked=item.checked
            findViewById<TextView>(R.id.tv_title).text=item.label
            findViewById<CheckBox>(R.id.cb_check).isEnabled=!item.disabled
        }
    }
}
