/*
 * Shows each CityBean's areaName in a row. setVisible marks the selected city and leaves an
 * unselected mark INVISIBLE, not GONE.
 */
package com.alvavo.dailypay.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.CityBean

class CityAdapter(layoutResId: Int) : BaseQuickAdapter<CityBean, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: CityBean) {
        holder.setText(R.id.textview, item.areaName).setVisible(R.id.iv_select, item.status)

    }
}
