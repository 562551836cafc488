/*
 * Fills a detail row for each remittance record in a list adapter. The row first decides whether
 * to show a batch-position header from the item's position and the list size. It then uses
 * `item.state` to choose the status label, the icon, the failure reason and the notice. Next it
 * fills the amount, account, card, date, remark and order-number fields. Last, it hides the
 * account-name and card rows for one specific channel name. Each branch sets visibility explicitly
 * in both directions so that reused view holders don't carry over another row's layout.
 */
package com.alvavo.dailypay.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.ResultMerchantRemitList

class RemittanceDetailAdapter(layoutResId: Int) :
    BaseQuickAdapter<ResultMerchantRemitList, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: ResultMerchantRemitList) {

        // The batch header appears only when there are two or more records. With 3 records, the
        // third row reads "3/3" because the holder position is zero-based and 1 is added.
        if (data.size > 1) {
            holder.setGone(R.id.tv_top_tips, false)
                .setText(R.id.tv_top_tips, "打款批次：${holder.position + 1}/${data.size}笔")
        } else {
            holder.setGone(R.id.tv_top_tips, true)
        }

        // States 1–4 are handled below. There is no else branch, so for any other state the
        // status, icon, reason and notice views are not touched at all.
        when (item.state) {
            1 -> holder.setText(R.id.tvItemStatus, "打款成功")
                .setImageResource(R.id.iv_state_image, R.drawable.success)
                .setGone(R.id.tv_fail_reason, true)
                .setGone(R.id.tv_fail_reason_title, true)
                .setGone(R.id.tv_warning, true)
                .setGone(R.id.view_remind, true)
            // States 2 and 4 set the same error icon, failure reason and notice text. The only
            // difference between them is the status label.
            2 -> {
                holder.setText(R.id.tvItemStatus, "打款失败")
                    .setImageResource(R.id.iv_state_image, R.drawable.error)
                    .setText(R.id.tv_fail_reason, item.failed_reason)
                    .setGone(R.id.tv_fail_reason, false)
                    .setGone(R.id.tv_fail_reason_title, false)
                    .setGone(R.id.tv_warning, false)
                    .setGone(R.id.view_remind, false)
                    .setText(
                        R.id.tv_warning,
                        "温馨提示：打款失败系统会在下个结算日，重新打款，如果依然没有到账，请联系客服查询原因。"
                    )
            }
            // State 3 hides the failure-reason views but still shows a notice, this time about
            // when the money arrives.
            3 -> {
                holder.setText(R.id.tvItemStatus, "已打款")
                    .setImageResource(R.id.iv_state_image, R.drawable.onloading)
                    .setGone(R.id.tv_fail_reason, true)
                    .setGone(R.id.tv_fail_reason_title, true)
                    .setGone(R.id.tv_warning, false)
                    .setGone(R.id.view_remind, false)
                    .setText(
                        R.id.tv_warning,
                        "温馨提示：结算卡所属银行不同，具体到账时间以收款银行入账时间为准，如超过24小时未到账请联系客服查询原因。"
                    )
            }
            4 -> {
                holder.setText(R.id.tvItemStatus, "入账失败")
                    .setImageResource(R.id.iv_state_image, R.drawable.error)
                    .setText(R.id.tv_fail_reason, item.failed_reason)
                    .setGone(R.id.tv_fail_reason, false)
                    .setGone(R.id.tv_fail_reason_title, false)
                    .setGone(R.id.tv_warning, false)
                    .setGone(R.id.view_remind, false)
                    .setText(
                        R.id.tv_warning,
                        "温馨提示：打款失败系统会在下个结算日，重新打款，如果依然没有到账，请联系客服查询原因。"
                    )
            }


        }
        // The amount gets a unit suffix. Remit date, remark and order number fall back to "-" when
        // they are null or empty. Account name and card number are shown as they are.
        holder.setText(R.id.tv_remittance_money, "${item.amount}元")
            .setText(R.id.tv_acount_name, item.settle_acnt_nm)
            .setText(R.id.tv_bank_card, item.settle_acnt_no)
            .setText(R.id.tv_remittance_time, if (item.remit_date.isNullOrEmpty()) "-" else item.remit_date)
            .setText(R.id.tv_remittance_remark, if (item.remark.isNullOrEmpty()) "-" else item.remark)
            .setText(R.id.tv_remittance_id, if (item.order_no.isNullOrEmpty()) "-" else item.order_no)

        // This is an exact string comparison. A null or different `channel_name` takes the else
        // branch, so the account and card rows become visible again.
        if (item.channel_name == "乐刷通道") {
            holder.setGone(R.id.tv_acount_name_title, true)
                .setGone(R.id.tv_acount_name, true)
                .setGone(R.id.tv_bank_card_title, true)
                .setGone(R.id.tv_bank_card, true)
        } else {
            holder.setGone(R.id.tv_acount_name_title, false)
                .setGone(R.id.tv_acount_name, false)
                .setGone(R.id.tv_bank_card_title, false)
                .setGone(R.id.tv_bank_card, false)
        }



    }


}
