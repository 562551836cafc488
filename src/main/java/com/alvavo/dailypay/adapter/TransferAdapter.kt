/*
 * Binds each payDatas row into a summary card for one payment type. convert maps payType to a
 * label and an icon, then picks between the member-store block and the icon, and finally fills the
 * amount cells. The same four value cells are reused with different titles. The payType == 4
 * branch and the else branch therefore each set titles and values together.
 */
package com.alvavo.dailypay.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.json.payDatas

class TransferAdapter (layoutResId: Int) : BaseQuickAdapter<payDatas, BaseViewHolder>(layoutResId) {


    override fun convert(holder: BaseViewHolder, item: payDatas) {
        // Label lookup by payType code. Any code not listed here, such as 3 or 7, gets the "未知"
        // text.
        holder.setText(R.id.payType,when(item.payType){
            1 -> "微信"
            2 -> "支付宝"
            9 -> "翼支付"
            4 -> "储值卡"
            5 -> "银联刷卡"
            6 -> "现金支付"
            8 -> "云闪付"
            100 -> "总计"
            else -> "未知"
        } )
        // The icon lookup uses the same codes but has no case for 100, so the total row and
        // unknown codes fall back to the default resource.
        holder.setImageResource(R.id.ivPayType,when(item.payType){
            1 -> R.drawable.wx_transfer
            2 -> R.drawable.ali_transfer
            9 -> R.drawable.yi_transfer
            4 -> R.drawable.member_transfer
            5 -> R.drawable.union_transfer
            8 -> R.drawable.ysflogo_screen
            6 -> R.drawable.money_screen
            else -> R.drawable.wx_transfer
        })
        // setGone(id, true) hides a view. The member-store totals replace the icon only on the
        // total row (100), and only while Constant.isShowMemberStoreOrder is set. Both branches
        // set both views because recycled holders keep their earlier visibility.
        if (item.payType == 100&& Constant.isShowMemberStoreOrder) {
            holder.setGone(R.id.ll_member_all, false).setGone(R.id.ivPayType, true)
        }  else {
            holder.setGone(R.id.ll_member_all, true).setGone(R.id.ivPayType, false)
        }
        // These cells get the same fields on every row; only the four cells below change meaning
        // with payType.
        holder.setText(R.id.tv_pay_order_refundTotalFee , item.refundTotalFee+"元")
                .setText(R.id.tv_pay_order_refundAmount,item.refundAmount+"元")
                .setText(R.id.refundTotalCount,item.refundTotalCount.toString()+"笔")
                .setText(R.id.tv_pay_order_totalFee , item.totalFee+"元")
                .setText(R.id.tv_member_storeAmount,item.storeTotalFee+"元")
                .setText(R.id.tv_member_storecount,item.storeTotalCount.toString()+"笔")
                .setText(R.id.tv_member_storeRefAmount,item.storeRefundTotalFee+"元")
                .setText(R.id.tv_member_storeRefcount,item.storeRefundTotalCount.toString()+"笔")

        // For code 4, the cells hold count, refund amount and refund count, and ll_refund and
        // ll_group4 are hidden. For every other code, they hold discount, received amount and
        // count, and those rows are shown.
        if(item.payType == 4){
            holder.setText(R.id.tv_pay_order_totalcount , item.totalCount.toString()+"笔")
                    .setText(R.id.tv_pay_order_refAmount,item.refundTotalFee+"元")
                    .setText(R.id.tv_pay_order_refcount , item.refundTotalCount.toString()+"笔")
                    .setGone(R.id.ll_refund, true)
                    .setGone(R.id.ll_group4, true)
                    .setText(R.id.tv_title1, "收款金额：")
                    .setText(R.id.tv_title2, "收款笔数：")
                    .setText(R.id.tv_title3, "退款金额：")
                    .setText(R.id.tv_title4, "退款笔数：")
        }else{
            holder.setText(R.id.tv_pay_order_totalcount , item.discountAmount+"元")
                    .setText(R.id.tv_pay_order_refAmount,item.receiptAmount+"元")
                    .setText(R.id.tv_pay_order_refcount , item.totalCount.toString()+"笔")
                    .setGone(R.id.ll_refund,false)
                    .setGone(R.id.ll_group4,false)
                    .setText(R.id.tv_title1, "收款金额：")
                    .setText(R.id.tv_title2, "优惠金额：")
                    .setText(R.id.tv_title3, "实收金额：")
                    .setText(R.id.tv_title4, "收款笔数：")
        }

    }
}
