/*
 * Lists cashiers by real name and cashier id with a 5dp rounded avatar, using a default image when
 * there is no head_img.
 */
package com.alvavo.dailypay.adapter

import android.widget.ImageView
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.cashListBean

class CashAdapter(layoutResId: Int) : BaseQuickAdapter<cashListBean, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: cashListBean) {
        holder.setText(R.id.parent_textview, item.real_name)
            .setText(R.id.textview, item.cashier_id)
        // The clear cancels any Glide load still pending for this recycled row, so a late image
        // cannot replace the default icon.
        if (item.head_img.isNullOrEmpty()) {
            Glide.with(context).clear(holder.getView<ImageView>(R.id.iv_payimage))
            holder.setImageResource(R.id.iv_payimage, R.drawable.cash_default)
        } else {
            // dp2px turns 5dp into pixels for the corner radius. The default image shows while
            // loading and when the load fails.
            Glide.with(context)
                .load(item.head_img)
                .transform(RoundedCorners(ConvertUtils.dp2px(5f)))
                .placeholder(R.drawable.cash_default)
                .error(R.drawable.cash_default)
                .into(holder.getView<ImageView>(R.id.iv_payimage))

        }

    }
}
