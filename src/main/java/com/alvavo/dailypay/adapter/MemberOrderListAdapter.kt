/*
 * Shows a member's order history as a multi-type list made of divider, date-header, order, spacer
 * and empty-state rows. Each item's type selects its layout. Only header rows (1) and order rows
 * (2) bind data. Order rows choose their label and icon from item.type. They then use the gift
 * amount and whether the receipt differs from the total to pick either a single signed amount or a
 * two-line amount display, where the discounted case strikes through the original total.
 */
package com.alvavo.dailypay.adapter

import android.graphics.Color
import android.graphics.Paint
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.MemberOrderListDate

class MemberOrderListAdapter(date: ArrayList<MemberOrderListDate>?) :
    BaseMultiItemQuickAdapter<MemberOrderListDate, BaseViewHolder>(date) {

    /**
     * Each item type maps to one layout. Types -1, 5 and 6 are bound as-is with no data in
     * convert.
     */
    init {
        addItemType(-1, R.layout.parting_line10)
        addItemType(1, R.layout.item_type)
        addItemType(2, R.layout.item_pre_order)
        addItemType(5, R.layout.left_view_80)
        addItemType(6, R.layout.empty_member_orderlist)
    }

    override fun convert(holder: BaseViewHolder, item: MemberOrderListDate) {
        when (holder.itemViewType) {
            1 -> {
                holder.setText(R.id.tvItemDate, item.time)
                    .setText(R.id.tvItemTransInfo, item.titleRight)
            }
            2 -> {
                // Only types 1, 3, 4 and 5 set a label and icon. Any other type leaves these views
                // as they were last bound.
                when (item.type) {
                    1//充值
                    -> {
                        holder.setText(R.id.tv_bane_name, "充值")
                            .setImageResource(R.id.iv_bank_icon, R.drawable.member_order_recharge)
                            .setTextColor(R.id.tv_money, Color.parseColor("#1E1E1E"))
                            .setGone(R.id.tv_has_refund, true)
                    }
                    3//消费
                    -> {
                        holder.setText(R.id.tv_bane_name, "消费")
                            .setImageResource(R.id.iv_bank_icon, R.drawable.member_order_cast)
                            .setTextColor(R.id.tv_money, Color.parseColor("#1E1E1E"))
                            .setGone(
                                R.id.tv_has_refund,
                                item.tradeState != "11" && item.tradeState != "12"
                            )
                    }
                    4//退款
                    -> {
                        holder.setText(R.id.tv_bane_name, "退款")
                            .setImageResource(R.id.iv_bank_icon, R.drawable.member_order_refund)
                            .setTextColor(R.id.tv_money, Color.parseColor("#F23D14"))
                            .setGone(R.id.tv_has_refund, true)
                    }
                    5//退余额
                    -> {
                        holder.setText(R.id.tv_bane_name, "退余额")
                            .setImageResource(R.id.iv_bank_icon, R.drawable.member_order_refundamount)
                            .setTextColor(R.id.tv_money, Color.parseColor("#1E1E1E"))
                            .setGone(R.id.tv_has_refund, true)
                    }
                }
                val giveMoney = item.giveAmount!!.toDouble()
                //是否有赠送金额
                if (giveMoney == 0.0) {
                    holder.setGone(R.id.tv_money, false)
                        .setGone(R.id.tv_total_money, true)
                        .setGone(R.id.tv_finish_money, true)
                } else {
                    holder.setGone(R.id.tv_money, true)
                        .setGone(R.id.tv_total_money, false)
                        .setGone(R.id.tv_finish_money, false)
                        .setTextColor(R.id.tv_total_money, Color.parseColor("#1E1E1E"))
                        .setTextColor(R.id.tv_finish_money, Color.parseColor("#A6A6A6"))
                }
                //是否折扣
                if (item.receiptAmount.isNullOrBlank() || item.receiptAmount == item.totalAmount) {
                    val finishView = holder.itemView.findViewById<TextView>(R.id.tv_finish_money)
                    // Clears only the strike-through flag, which a recycled row may still carry
                    // from a discounted item.
                    finishView.paintFlags = finishView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    holder.setText(R.id.tv_time, "${item.tradeTime}    ${item.cashName}")
                        .setText(
                            R.id.tv_money,
                            "${if (item.type == 3 || item.type == 5) "-" else "+"}${item.totalAmount}元"
                        )
                        .setText(R.id.tv_total_money, "+${item.totalAmount}元")
                        .setText(R.id.tv_finish_money, "赠送${item.giveAmount}元")
                } else {
                    // The discounted case always uses the two-line display, overriding the gift
                    // check above even when the gift is zero.
                    holder.setGone(R.id.tv_money, true)
                        .setGone(R.id.tv_total_money, false)
                        .setGone(R.id.tv_finish_money, false)
                        .setTextColor(R.id.tv_total_money, Color.parseColor("#1E1E1E"))
                        .setTextColor(R.id.tv_finish_money, Color.parseColor("#A6A6A6"))
                    val textView = holder.itemView.findViewById<TextView>(R.id.tv_finish_money)
                    // Adds strike-through while keeping the view's other paint flags.
                    textView.paintFlags = textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    // For example, type 3 with receipt 8.00 and total 10.00 shows "-8.00元" above a
                    // struck-through "-10.00元".
                    holder.setText(R.id.tv_time, "${item.tradeTime}    ${item.cashName}")
                        .setText(
                            R.id.tv_total_money,
                            "${if (item.type == 3 || item.type == 5) "-" else "+"}${item.receiptAmount}元"
                        )

                        .setText(R.id.tv_finish_money, "${if (item.type == 3 || item.type == 5) "-" else "+"}${item.totalAmount}元")

                }
            }

        }
    }
}
