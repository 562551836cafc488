/*
 * Shows transactions as two row kinds: type 1 is a header with a date and a summary, and type 2 is
 * one transaction. Transaction rows branch on state: "9" rows turn grey with the time struck
 * through, while the others show a status, a refund badge for state "8" and, when totalFee differs
 * from amount, both figures on a second line. Because rows are recycled, each branch resets the
 * strike-through, colors, badge and line2 visibility that the other branch may have set.
 */
package com.alvavo.dailypay.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.OrderDataChildBean

class TransactionListAdapter : BaseMultiItemQuickAdapter<OrderDataChildBean, BaseViewHolder>(null),
    LoadMoreModule {

    init {
        // These type ids must match the item type each bean reports, since the layout is chosen
        // from it.
        addItemType(1, R.layout.item_type)
        addItemType(2, R.layout.item_content)
    }

    override fun convert(holder: BaseViewHolder, item: OrderDataChildBean) {
        when (holder.itemViewType) {
            1 -> {
                holder.setText(R.id.tvItemDate, item.time)
                    .setText(R.id.tvItemTransInfo, item.content)
            }
            2 -> {
                // state "9" is a failed transaction: shown greyed out with the time struck through
                if (item.state=="9"){
                    // Fail icons are picked by real_pay_type; code "8" has no fail icon here and
                    // falls back to money_logo.
                    holder.setImageResource(
                        R.id.ivIcon, when (item.real_pay_type) {
                        "5" -> R.drawable.ylfail
                        "1" -> R.drawable.wxfail
                        "2" -> R.drawable.alifail
                        "3" -> R.drawable.douyinfail
                        "9" -> R.drawable.yzffail
                        else -> R.drawable.money_logo
                    })
                        .setText(R.id.tvSkje,
                            "%.2f".format(item.amount)+"元").setTextColor(R.id.tvSkje,
                                ContextCompat.getColor(context, R.color.gray)).setTextColor(R.id.tvSksj,
                                ContextCompat.getColor(context, R.color.gray)).setTextColor(R.id.tvSkzt,
                                ContextCompat.getColor(context, R.color.gray)).getView<TextView>(R.id.tvSksj).paint.isStrikeThruText =
                        true
                    // pay_time must be non-null and contain a space: its second space-separated
                    // part is shown, followed by two spaces and cash_name.
                    holder.setText(R.id.tvSkzt, "交易失败").setText(R.id.tvSksj, "${item.pay_time!!.split(" ".toRegex())
                        .dropLastWhile { it.isEmpty() }.toTypedArray()[1]}  ${item.cash_name}")
                    holder.setGone(R.id.line2,true).setVisible(R.id.tvSkje,true)
                    // Removes any refund badge that a recycled successful row left on the status
                    // view.
                    holder.getView<TextView>(R.id.tvSkzt).setCompoundDrawables(null,null,null,null)
                }else{
                    holder.setText(R.id.tvSkje,
                        "%.2f".format(item.amount)+"元")
                    // For state "8", a can_refund_amount of zero or null shows the all-refund
                    // badge and any other value shows the partial one; setCompoundDrawables draws
                    // nothing without bounds, so the bounds are set to the drawable's own size.
                    val mdrawable= if (item.state=="8"){
                        ContextCompat.getDrawable(context,if (item.can_refund_amount != null){if (item.can_refund_amount!!.toDouble()==0.0){
                            R.drawable.all_refundlogo
                        }else{
                            R.drawable.hasrefundlogo
                        }}else{
                            R.drawable.all_refundlogo
                        })?.apply {
                            this.setBounds(0,0,this.minimumWidth,this.minimumHeight)
                        }
                    }else{
                        null
                    }
                    holder.getView<TextView>(R.id.tvSkzt).setCompoundDrawables(null,null,mdrawable,null)
                    holder.getView<TextView>(R.id.tvSksj).paint.isStrikeThruText = false
                    // The status text is 收款成功 for state "10" or "8" and 退款成功 for "7"; the amount
                    // shows totalFee with a plus, so 20 shows as +20.00元.
                    holder.setText(R.id.tvSkje, "+${"%.2f".format(item.totalFee)}元").setTextColor(R.id.tvSkje,
                                ContextCompat.getColor(context, R.color.textcolor_header)).setTextColor(R.id.tvSksj,
                                ContextCompat.getColor(context, R.color.content_color)).setTextColor(R.id.tvSkzt,
                                ContextCompat.getColor(context, R.color.textcolor_header)).setText(
                                R.id.tvSkzt,
                                if (item.state == "10" || item.state == "8") "收款成功 " else if (item.state == "7") "退款成功" else if (item.state == "9") "交易失败" else "",
                            ).setText(R.id.tvSksj, "${item.pay_time!!.split(" ".toRegex())
                            .dropLastWhile { it.isEmpty() }.toTypedArray()[1]}  ${item.cash_name}")
                    // Refunds override that with a minus and the amount, so an amount of 5 shows
                    // as -5.00元, and they use the refund icon.
                    if (item.state == "7") {
                        holder.setText(R.id.tvSkje,
                            "-"+"%.2f".format(item.amount)+"元").setTextColor(R.id.tvSkje,
                                ContextCompat.getColor(context, R.color.textcolor_header)).setImageResource(
                                R.id.ivIcon, R.drawable.refundlogo)
                    } else {
                        holder.setImageResource(
                            R.id.ivIcon, when (item.real_pay_type) {
                            "1" -> R.drawable.wxmx
                            "2" -> R.drawable.alimx
                            "3" -> R.drawable.douyinmx
                            "5" -> R.drawable.ylmx
                            "8" -> R.drawable.ysflogo
                            "9" -> R.drawable.yzfmx
                            else -> R.drawable.money_logo
                        })
                    }
                    // Both fields must be non-null. If they differ, for example totalFee 20 and
                    // amount 18, line2 shows 20.00元 struck through beside 18.00元, each with a
                    // leading minus for refunds, and the single amount view is hidden.
                    if (item.totalFee!! != item.amount!!){
                        holder.setVisible(R.id.line2,true).setGone(R.id.tvSkje,true).setText(R.id.tv_oreder_money,
                            (if (item.state == "7") "-" else "")+"%.2f".format(item.totalFee)+"元").setText(R.id.tv_actual_money,
                            (if (item.state == "7") "-" else "")+"%.2f".format(item.amount)+"元").getView<TextView>(R.id.tv_oreder_money).paint.isStrikeThruText=true
                    }else{
                        // Restores the single-amount layout in case a recycled row used line2.
                        holder.setGone(R.id.line2,true)
                        holder.setVisible(R.id.tvSkje,true)
                    }
                }
            }
        }

    }
}
