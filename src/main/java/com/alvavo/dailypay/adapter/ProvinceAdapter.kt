/*
 * Shows each ProvinceBean's areaName and shows the iv_select marker only when status is true.
 */
package com.alvavo.dailypay.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.ProvinceBean

class ProvinceAdapter(layoutResId:Int): BaseQuickAdapter<ProvinceBean,BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: ProvinceBean) {
        holder.setText(R.id.textview,item.areaName)
            .setVisible(R.id.iv_select,item.status)

    }
}
