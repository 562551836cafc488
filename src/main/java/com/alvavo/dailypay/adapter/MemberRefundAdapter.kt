/*
 * Binds refund records into rows with a fixed success label, the order trade time and the amount.
 */
package com.alvavo.dailypay.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.RefundList

class MemberRefundAdapter(layoutResId: Int) :
    BaseQuickAdapter<RefundList, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: RefundList) {
        // v_bg_bottom is hidden only on the last row. With 3 items, positions 0 and 1 show it and
        // position 2 hides it.
        holder.setText(R.id.tv_refunded, "退款成功")
                .setText(R.id.tv_time, item.orderTradeTime)
                .setText(R.id.tv_money, "${item.totalAmount}元")
                .setVisible(R.id.v_bg_bottom, data.size != holder.position+1)
    }
}
