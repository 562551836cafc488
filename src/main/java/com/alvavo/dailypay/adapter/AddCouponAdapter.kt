/*
 * Binds coupon-type cards from MainJsonBean items, where the numeric id alone decides which icons,
 * badges and hint text each card shows. The label and card background come straight from the item,
 * so image must be a drawable resource id.
 */
package com.alvavo.dailypay.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.MainJsonBean

class AddCouponAdapter(layoutResId: Int, data: ArrayList<MainJsonBean>) :
    BaseQuickAdapter<MainJsonBean, BaseViewHolder>(layoutResId, data) {


    override fun convert(holder: BaseViewHolder, item: MainJsonBean) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_parms1).text = item.text
        itemView.findViewById<ConstraintLayout>(R.id.cl_ali_coupon).background =
            itemView.resources.getDrawable(item.image)
        // The type icon and the more arrow are mutually exclusive: id 3 shows only the arrow, and
        // every other id shows only the icon.
        itemView.findViewById<ImageView>(R.id.iv_type_icon).visibility =
            if (item.id != 3) View.VISIBLE else View.GONE
        itemView.findViewById<ImageView>(R.id.iv_more).visibility =
            if (item.id == 3) View.VISIBLE else View.GONE
        // The hot badge appears only on ids 1 and 4.
        itemView.findViewById<ImageView>(R.id.iv_coupont_hot).visibility =
            if (item.id == 1 || item.id == 4) View.VISIBLE else View.GONE
        // Only ids 1 to 5 set the hint text. Any other id leaves the hint text and icon as they
        // were from the view's previous binding.
        when (item.id) {
            1 -> {
                itemView.findViewById<TextView>(R.id.tv_hint_text).text = "消费满减 提升客单价"
                itemView.findViewById<ImageView>(R.id.iv_type_icon).setImageResource(R.drawable.coupon_money)
            }
            2 -> {
                itemView.findViewById<TextView>(R.id.tv_hint_text).text = "消费满减 提升客单价"
                itemView.findViewById<ImageView>(R.id.iv_type_icon).setImageResource(R.drawable.coupon_wx_money)
            }
            // No icon is set here because the type icon is already GONE for id 3.
            3 -> {
                itemView.findViewById<TextView>(R.id.tv_hint_text).text = "敬请期待"
            }
            4 -> {
                itemView.findViewById<TextView>(R.id.tv_hint_text).text = "消费满减 提升客单价"
                itemView.findViewById<ImageView>(R.id.iv_type_icon).setImageResource(R.drawable.coupon_wx_new)
            }
            5 -> {
                itemView.findViewById<TextView>(R.id.tv_hint_text).text = "免费兑换 引流的利器"
                itemView.findViewById<ImageView>(R.id.iv_type_icon).setImageResource(R.drawable.coupon_wx_new)
            }
        }

    }


}
