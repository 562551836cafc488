/*
 * Multi-type adapter where each item's type picks one of the layouts registered in init, and
 * convert fills the row by its view type. Type 5 is a header of counters, type 0 a date row, and
 * type 1 an order row whose label, colors, amounts and strikethrough depend on preAuthOrderState.
 * Types 2 and 6 only get a layout and bind no data. Because rows are recycled, type 1 first resets
 * colors, visibility and strikethrough, then applies the changes for its state.
 */
package com.alvavo.dailypay.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.OrderOutputModels
import java.util.ArrayList

class PreOrderListAdapter(date: ArrayList<OrderOutputModels>?) :
    BaseMultiItemQuickAdapter<OrderOutputModels, BaseViewHolder>(date) {
    init {
        addItemType(5, R.layout.header_pre_orderlist)
        addItemType(0, R.layout.item_type)
        addItemType(1, R.layout.item_pre_order)
        addItemType(2, R.layout.left_view_80)
        addItemType(6, R.layout.parting_line10) //分割线
    }

    override fun convert(holder: BaseViewHolder, item: OrderOutputModels) {
        when (holder.itemViewType) {
            0 -> {
                // Only the part of groupData before "T" is shown, and the transaction info view is
                // hidden on every date row.
                holder.setText(R.id.tvItemDate, item?.groupData?.substringBefore("T"))
                    .setVisible(R.id.tvItemTransInfo, false)
            }
            1 -> {
                var createTime=""
                // The time of day is cut out of preAuthDate: "T" becomes a space, the second
                // space-separated part is kept, and everything from the first "." is dropped, so
                // "dTHH:mm:ss.SSS" yields "HH:mm:ss". Any failure, such as a null date or no
                // separator, leaves createTime empty.
                try{
                    createTime=item.preAuthDate!!.replace("T", " ").split(" ")[1].split(".")[0]
                }catch (e:Exception){
                }
                val payType = item.paymentMethod
                // These defaults apply to every order row before the state branch overrides them:
                // dark text colors, and tv_paymoney as the only visible amount view.
                holder.setText(R.id.mxtime_tv, "$createTime    ${item.casherName}")
                    .setImageResource(R.id.iv_bank_icon, when (payType) {
                        1 -> R.drawable.wxmx //微信
                        2 -> R.drawable.alimx //支付宝
                        else -> R.drawable.yzfmx //其它
                    })
                    .setTextColor(R.id.tv_bane_name, Color.parseColor("#323232"))
                    .setTextColor(R.id.tv_paymoney, Color.parseColor("#1E1E1E"))
                    .setVisible(R.id.shucaitiao, false)
                    .setVisible(R.id.tv_finish_money, false)
                    .setVisible(R.id.tv_paymoney, true)
                // Strikethrough is cleared on both amount views so one set for an earlier row does
                // not carry over.
                val orderMoneyTextView: TextView = holder.getView(R.id.shucaitiao)
                orderMoneyTextView.paint.isStrikeThruText = false
                val preMoneyTextView: TextView = holder.getView(R.id.tv_paymoney)
                preMoneyTextView.paint.isStrikeThruText = false

                when (item.preAuthOrderState) {
                    1 -> {
                        holder.setText(R.id.tv_bane_name, "预收款")
                            .setText(R.id.tv_paymoney, "+${item.orderAmount}元")
                    }
                    2 -> {  //已撤销
                        holder.setTextColor(R.id.tv_bane_name, Color.parseColor("#B5B5B5"))
                            .setTextColor(R.id.tv_paymoney, Color.parseColor("#B5B5B5"))
                            .setText(R.id.tv_bane_name, "已撤销")
                            .setText(R.id.tv_paymoney, "-${item.orderAmount}元")
                        preMoneyTextView.paint.isStrikeThruText = true //删除线
                    }
                    3 -> { //已完成
                        // Equal order and finish amounts count as full completion. Otherwise the
                        // original amount is struck through in shucaitiao and the finished amount
                        // is shown next to it in tv_finish_money.
                        if(item.orderAmount==item.finishAmount){ //全额完成
                            holder.setText(R.id.tv_bane_name, "已完成")
                                .setText(R.id.tv_paymoney, "+${item.finishAmount}元")
                        }else{ //部分金额完成
                            orderMoneyTextView.paint.isStrikeThruText = true //删除线
                            holder.setVisible(R.id.tv_paymoney, false)
                                .setVisible(R.id.shucaitiao, true)
                                .setVisible(R.id.tv_finish_money, true)
                                .setText(R.id.shucaitiao, "${item.orderAmount.toString()}元")
                                .setText(R.id.tv_finish_money, "${item.finishAmount.toString()}元")
                                .setText(R.id.tv_bane_name, "已完成 (部分金额)")
                        }
                    }
                    else -> {
                        // Any other state shows an unknown label together with the order amount.
                        holder.setText(R.id.tv_bane_name, "未知")
                            .setText(R.id.tv_paymoney, "+${item.orderAmount}元")
                    }
                }
            }
            5 -> {
                // The header row copies its three counters directly from preCount, cancleCount and
                // completeCount.
                holder.setText(R.id.tv_pre_count, item.preCount)
                    .setText(R.id.tv_back_count, item.cancleCount)
                    .setText(R.id.tv_complete_count, item.completeCount)
            }
        }

    }
}
