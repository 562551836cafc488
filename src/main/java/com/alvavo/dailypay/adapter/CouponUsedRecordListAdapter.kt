/*
 * Binds used-coupon records and supports paged loading through LoadMoreModule.
 */
package com.alvavo.dailypay.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.ResultCouponUsedRecordListBean

class CouponUsedRecordListAdapter(layoutResId: Int) :
    BaseQuickAdapter<ResultCouponUsedRecordListBean, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ResultCouponUsedRecordListBean) {
        holder.setText(R.id.tv_name, item.name)
            .setText(R.id.tv_store_name, "核销门店：${item.storeName}")
            .setText(R.id.tv_cashier_name, "核销收银员：${item.cashName}")
            .setText(R.id.tv_use_time, item.useTime +" "+item.weekDay)
            .setBackgroundResource(R.id.ll_group, if (item.voucherChannel == 2) R.drawable.coupon_record_wxbg else R.drawable.coupon_record_bg)

    }


}
