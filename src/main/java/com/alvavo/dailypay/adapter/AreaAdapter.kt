/*
 * Shows each AreaBean's areaName in a row. setVisible hides the iv_select mark as INVISIBLE when
 * status is false, so it keeps its space.
 */
package com.alvavo.dailypay.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.AreaBean

class AreaAdapter(layoutResId: Int) : BaseQuickAdapter<AreaBean, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: AreaBean) {
        holder.setText(R.id.textview,item.areaName).setVisible(R.id.iv_select,item.status)

    }
}
