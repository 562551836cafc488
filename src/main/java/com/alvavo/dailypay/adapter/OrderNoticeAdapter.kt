/*
 * Renders an order notice row with the pay time formatted by TimeUtils, the amount rounded to two
 * decimals after a ￥ sign, and an icon chosen from payType. LoadMoreModule lets the list page in
 * more items.
 */
package com.alvavo.dailypay.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.ResultOrderNoticeList
import com.alvavo.dailypay.utils.TimeUtils
import java.math.BigDecimal

class OrderNoticeAdapter(layoutResId:Int): BaseQuickAdapter<ResultOrderNoticeList, BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, info:  ResultOrderNoticeList) {
        // Starting from wxmx makes it the icon for any payType other than the six listed below.
        var riv=R.drawable.wxmx
        when(info.payType){
            1 ->{riv=R.drawable.wxmx}
            2 ->{riv=R.drawable.alimx}
            4 ->{riv=R.drawable.chuzhi_notice_icon}
            5 ->{riv=R.drawable.ylmx}
            8 ->{riv=R.drawable.ysflogo}
            9 ->{riv=R.drawable.yzfmx}
        }
        // HALF_UP at scale 2 always shows two decimals, so an amount of 3 becomes 3.00.
        val amount: BigDecimal = BigDecimal(info.amount).setScale(2, BigDecimal.ROUND_HALF_UP)
        holder.setText(R.id.mxtime_tv, TimeUtils.getTimestampString(info.payTime))
            .setText(R.id.tv_paymoney,"￥${amount}")
        .setImageResource(R.id.iv_payimage,riv)


    }
}
