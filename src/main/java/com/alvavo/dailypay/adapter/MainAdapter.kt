/*
 * Binds each MainJsonBean to a row of the caller-supplied layout, putting its text into
 * tv_main_item and its drawable resource id into im_main_item.
 */
package com.alvavo.dailypay.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.MainJsonBean

class MainAdapter(layoutResId: Int, data: ArrayList<MainJsonBean>?) :
    BaseQuickAdapter<MainJsonBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: MainJsonBean) {
        holder.setText(R.id.tv_main_item, item.text).setImageResource(R.id.im_main_item, item.image)
    }
}
