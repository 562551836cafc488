/*
 * Shows each refund with a fixed success label, its refund time, and its fee followed by 元.
 */
package com.alvavo.dailypay.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.RefundListBean

class OrderRefundAdapter(layoutResId:Int): BaseQuickAdapter<RefundListBean, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item:  RefundListBean) {
        // The shucaitiao view is hidden only on the last row, where position + 1 equals the data
        // size.
        holder.setText(R.id.tv_bane_name, "退款成功")
            .setText(R.id.mxtime_tv, item.refundTime)
            .setText(R.id.tv_paymoney, "${item.refundFee}"+"元")
            .setVisible(R.id.shucaitiao,data.size!=holder.position+1)


    }
}
