/*
 * Lists devices with name, cashier in parentheses and SN code, plus an image loaded from imgUrl or
 * chosen by device type.
 */
package com.alvavo.dailypay.adapter

import android.widget.ImageView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ObjectUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.DragonflyList

class DagonflyAdapter(layoutResId: Int) :
    BaseQuickAdapter<DragonflyList, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: DragonflyList) {
        holder.setText(R.id.parent_textview, item.deviceName)
            .setText(R.id.child_textview, "(${item.cashName})")
            .setText(R.id.textview, "SN码：${item.SNCode}")
        // isEmpty treats both a null and an empty imgUrl as no image.
        if (ObjectUtils.isEmpty(item.imgUrl)) {
            // Clearing first stops a pending load from an earlier binding of this view from
            // overwriting the default.
            Glide.with(context).clear(holder.getView<ImageView>(R.id.iv_payimage))
            // Device type "10" has its own default picture, and all other types share the generic
            // one.
            if ("10" == item.deviceType) {
                holder.setImageResource(R.id.iv_payimage, R.drawable.dagonfly_aiboshi)
            } else {
                holder.setImageResource(R.id.iv_payimage, R.drawable.dagonfly_defout)
            }
        } else {
            var img = item.imgUrl
            if (!(img.startsWith("http"))) {
                img = "http://${item.imgUrl}"
            }
            Glide.with(context)
                .load(img)
                .transform(RoundedCorners(ConvertUtils.dp2px(5f)))
                .placeholder(R.drawable.dagonfly_defout)
                .error(R.drawable.dagonfly_defout)
                .into(holder.getView<ImageView>(R.id.iv_payimage))

        }

    }


}
