/*
 * Binds member records into list rows showing the name, store, balance, card number, a member-type
 * icon and an avatar. A non-empty avatar URL is loaded through Glide with 5dp rounded corners.
 * Otherwise a gender-based placeholder drawable is shown.
 */
package com.alvavo.dailypay.adapter

import android.widget.ImageView
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.MemberModel

class MemberListAdapter(layoutResId: Int) :
    BaseQuickAdapter<MemberModel, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: MemberModel) {
        // A null or empty name shows "-". memberType 1 gets the ali icon, and every other value
        // gets the wx icon.
        holder.setText(R.id.tvName, if (item.name.isNullOrEmpty()) "-" else item.name)
            .setText(R.id.tv_store, "门店：${item.storeName}")
            .setText(R.id.tv_blance, "${item.balance.toString()}元")
            .setText(R.id.tv_card_num, "卡号：${item.cardNo}")
            .setImageResource(
                R.id.ivType, if (item.memberType == 1) R.drawable.member_type_ali
                else R.drawable.member_type_wx
            )
        // When the avatar URL fails to load, Glide shows the default image instead.
        if (!item.avatar.isNullOrEmpty()) {
            Glide.with(context).load(item.avatar!!).transform(RoundedCorners(ConvertUtils.dp2px(5f)))
                .error(R.drawable.member_imagesex_default).into(holder.getView<ImageView>(R.id.iv_bank_icon))
        } else {
            // gender 1 maps to men, gender 2 maps to women, and any other value maps to the
            // default image.
            val id = when (item.gender) {
                1 -> R.drawable.member_imagesex_men
                2 -> R.drawable.member_imagesex_women
                else -> R.drawable.member_imagesex_default

            }
            // Clearing first cancels any Glide load still pending on this recycled view, so a late
            // avatar from an earlier item cannot overwrite the placeholder.
            Glide.with(context).clear(holder.getView<ImageView>(R.id.iv_bank_icon))
            holder.setImageResource(R.id.iv_bank_icon, id)

        }
    }
}
