/*
 * Renders a sectioned list of Category items, where the section adapter binds each item as either
 * a header or a content row.
 */
package com.alvavo.dailypay.adapter

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.Category

class DiscountSectionAdapter(sectionHeadResId: Int, contentResId: Int) :
    BaseSectionQuickAdapter<Category, BaseViewHolder>(sectionHeadResId, contentResId) {

    override fun convert(holder: BaseViewHolder, item: Category) {
        // Content rows show the title and the value with a 元 suffix.
        holder.setText(R.id.tv_title, item.title).setText(R.id.tv_value, "${item.value}元")

    }

    override fun convertHeader(helper: BaseViewHolder, item: Category) {
        // Header rows show only the title.
        helper.setText(R.id.tv_header, item.title)
    }
}
