/*
 * Shows a list of image addresses. Glide loads each one into img_item, fetching and decoding it
 * off the main thread and filling the view when it is ready.
 */
package com.alvavo.dailypay.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R

/**
 * 问题反馈的图片（图片地址），每张带删除按钮 img_delete
 */
class ImageAdapter(layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.img_item))
    }
}
