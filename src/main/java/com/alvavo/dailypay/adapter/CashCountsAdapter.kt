/*
 * Shows per-cashier totals where state picks the amount and count pair: "7" uses the refund
 * figures, "10" the receipt figures, and any other value the general fee and count.
 */
package com.alvavo.dailypay.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.CashListCountBean

class CashCountsAdapter(layoutResId: Int) :
    BaseQuickAdapter<CashListCountBean, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: CashListCountBean) {
        // Amounts are always shown with two decimals, for example 12.5 becomes "12.50" before the
        // 元 suffix.
        holder.setText(R.id.tvStoreName, item.cashName)
            .setText(
                R.id.tvSkje, "${
                    when (item.state) {
                        "7" -> String.format("%.2f", item.cashRefundFee)
                        "10" -> String.format("%.2f", item.cashReceiptFee)
                        else -> String.format("%.2f", item.cashFee)
                    }
                }元"
            )
            .setText(
                R.id.tvSkCount, "${
                    when (item.state) {
                        "7" -> item.cashRefundNum
                        "10" -> item.cashReceiptNum
                        else -> item.cashNum
                    }
                }笔"
            )
    }
}
