/*
 * Binds member activities into a paged list row showing the activity name, its start-end time
 * range and an icon for the benefit type; LoadMoreModule lets the list load further pages.
 */
package com.alvavo.dailypay.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.ResultMemberActivityList

class MemberActivityListAdapter(layoutResId: Int) :
    BaseQuickAdapter<ResultMemberActivityList, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ResultMemberActivityList) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_act_name).text = item.name
        itemView.findViewById<TextView>(R.id.tv_time).text =
            "活动时间：${item.startTime}-${item.endTime}"
        // benefitType 1 selects the discount icon, and any other value, including unknown ones,
        // falls back to the recharge icon.
        itemView.findViewById<ImageView>(R.id.iv_type).setImageResource(
            if (item.benefitType == 1)
                R.drawable.item_discount
            else R.drawable.item_recharge
        )
    }
}
