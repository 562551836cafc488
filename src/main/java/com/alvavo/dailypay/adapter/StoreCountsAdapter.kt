/*
 * Binds per-store totals, taking the amount and the count from fields chosen by the item's state.
 */
package com.alvavo.dailypay.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.StoresListBean

class StoreCountsAdapter (layoutResId:Int):
    BaseQuickAdapter<StoresListBean, BaseViewHolder>(layoutResId){
    override fun convert(holder: BaseViewHolder, item: StoresListBean) {
        // State "7" uses the refund fields, "10" the receipt fields and any other state the
        // overall ones; amounts get two decimals and 元, counts get 笔, so a storeReceiptFee of 12.5
        // in state "10" shows as 12.50元.
        holder.setText(R.id.tvStoreName, item.storeName)
            .setText(R.id.tvSkje,
                when(item.state){
                        "7"->"%.2f".format(item.storeRefundFee)+"元"
                        "10"->"%.2f".format(item.storeReceiptFee)+"元"
                        else ->"%.2f".format(item.storeFee)+"元"
                })
            .setText(R.id.tvSkCount, when(item.state){
                "7"->item.storeRefundNum.toString()+"笔"
                "10"->item.storeReceiptNum.toString()+"笔"
                else ->item.storeNum.toString()+"笔"
            })
    }

}
