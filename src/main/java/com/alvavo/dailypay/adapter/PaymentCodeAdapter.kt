/*
 * Binds each PaymentCode to a row that shows the same Constant.paycode image, the code name, and
 * its qr_code_id after a "编号:" prefix.
 */
package com.alvavo.dailypay.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.json.PaymentCode

class PaymentCodeAdapter(layoutResId:Int): BaseQuickAdapter<PaymentCode, BaseViewHolder>(layoutResId){
    override fun convert(holder: BaseViewHolder, info: PaymentCode) {
        // A null or blank qr_code_name is shown as "-".
        holder.setImageResource(R.id.imCodeImagess, Constant.paycode)
            .setText(R.id.tvCodenameItem,if(info.qr_code_name.isNullOrBlank()){"-"}else{info.qr_code_name})
            .setText(R.id.tvNumItem, "编号:" + info.qr_code_id)

    }
}
