/*
 * Binds each remittance record into a list row with its amount, state name from TypeConvert, remit
 * date and a shortened account label; LoadMoreModule lets the list append further pages of
 * records.
 */
package com.alvavo.dailypay.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.ResultMerchantRemitList
import com.alvavo.dailypay.utils.TypeConvert

class FragmentRemitAdapter(layoutResId: Int = R.layout.item_fragment_remit) : BaseQuickAdapter<ResultMerchantRemitList, BaseViewHolder>(layoutResId),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ResultMerchantRemitList) {
        // A bank name longer than 6 characters is cut to its first 6 plus "...", and only the last
        // 4 characters of the account number are shown. For example, a 9-character name becomes 6
        // characters plus "...", and "6222001234" gives "(尾号1234)".
        holder.setText(R.id.tv_remit_money, item.amount).setText(R.id.tv_remit_state, "打款状态    ${TypeConvert.getRemitStateName(item.state)}")
            .setText(R.id.tv_remit_time, "打款时间    ${item.remit_date}")
            .setText(R.id.tv_remit_acount, "入账账户    ${if (item.bank_name!!.length > 6) item.bank_name!!.substring(0, 6) + "..." else item.bank_name}" +
                    "(尾号${item.settle_acnt_no?.substring(item.settle_acnt_no.length - 4, item.settle_acnt_no.length)})")
    }
}
