/*
 * Binds each NoticeModel to a row with its title, the date part of its release time, and either a
 * circle-cropped Glide image from notice_image or a fixed notice_icon drawable.
 */
package com.alvavo.dailypay.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.NoticeModel

class MessageAdapter(layoutResId: Int) :
    BaseQuickAdapter<NoticeModel, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: NoticeModel) {
        // Only the text before the first "T" of releaseTime is shown.
        holder.setText(R.id.parent_textview,item.notice_title)
            .setText(R.id.textview, item.releaseTime!!.split("T")[0])
        if (item.notice_image == null || item.notice_image!!.isEmpty()) {
            // Clearing Glide first stops a load started for a recycled row from replacing the
            // fallback icon.
            Glide.with(context).clear(holder.getView<View>(R.id.iv_payimage))
            holder.setImageResource(R.id.iv_payimage,R.drawable.notice_icon)
        } else {
            Glide.with(context).load(item.notice_image).circleCrop()
                .into(holder.getView<View>(R.id.iv_payimage) as ImageView)
        }
    }


}
