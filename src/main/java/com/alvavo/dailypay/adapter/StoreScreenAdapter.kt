/*
 * Binds store picker rows, showing the store name and a selection icon that is gone unless the
 * item is marked selected.
 */
package com.alvavo.dailypay.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.ResultDropStore

class StoreScreenAdapter(layoutResId: Int) :
    BaseQuickAdapter<ResultDropStore.StoreDataBean, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: ResultDropStore.StoreDataBean) {
        // Unselected rows drop the icon without keeping its space.
        holder.setText(R.id.tv_modifyname, item.store_name).setGone(R.id.iv_select, !item.isSelect)
    }
}
