/*
 * Shows dropdown options by name, with a check mark for the selected one.
 */
package com.alvavo.dailypay.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.DropDowmnBean

class DropDowmnAdapter(layoutResId: Int) :
    BaseQuickAdapter<DropDowmnBean, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: DropDowmnBean) {

        // setGone removes the mark from layout entirely when the option is not selected.
        holder.setText(R.id.tv_title, item.name).setGone(R.id.iv_select, !item.isSelect)

    }
}
