/*
 * Fills a coupon row from ResultMyCouponListBean by looking up each child view and setting its
 * text, visibility, icon and background from the item's fields. LoadMoreModule lets the list page
 * in more items.
 */
package com.alvavo.dailypay.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.ResultMyCouponListBean

class MyCouponListAdapter(layoutResId:Int): BaseQuickAdapter<ResultMyCouponListBean,BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ResultMyCouponListBean) {
        with(holder.itemView){
            // Type 5 shows the name view instead of the amount and threshold views, and every
            // other type does the reverse; INVISIBLE keeps the hidden views' space in the layout.
            findViewById<TextView>(R.id.tv_name).visibility=if(item.type!=5){
                View.INVISIBLE
            }else{
                View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_coupon_cut).visibility=if(item.type==5){
                View.INVISIBLE
            }else{
                View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_floor_amount).visibility=if(item.type==5){
                View.INVISIBLE
            }else{
                View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_name).text=item.name
            findViewById<TextView>(R.id.tv_title).text=item.typeName
            findViewById<TextView>(R.id.tv_coupon_cut).text="${item.amount}元"
            findViewById<TextView>(R.id.tv_floor_amount).text="满${item.floorAmount}元可用"
            findViewById<TextView>(R.id.tv_tag).visibility=if(item.isPrivate){
                View.VISIBLE
            }else{
                View.GONE
            }
            // A timeType of "ABSOLUTE" shows the start~end validity range, while any other value,
            // including null, shows durationDay as it is.
            findViewById<TextView>(R.id.tv_time).text=if("ABSOLUTE"==item.timeType){
                "使用有效期：${item.validPeriodStartTime}~${item.validPeriodEndTime}"
            }else{
                item.durationDay
            }
            findViewById<TextView>(R.id.tv_count).text="已领取：${item.publishedNum}张  还剩余：${item.surplusNum}张  已核销：${item.usedNum}张"
            // Channel 1 picks the ali_coupon icon, and every other channel value falls back to
            // wx_coupon.
            if(1==item.channel){
                findViewById<ImageView>(R.id.tv_channel_icon).setImageResource(R.drawable.ali_coupon)
            }else{
                findViewById<ImageView>(R.id.tv_channel_icon).setImageResource(R.drawable.wx_coupon)
            }
            // The bottom bar is shown only for status 1.
            findViewById<ConstraintLayout>(R.id.cl_bottom).visibility=if(1==item.status){
                View.VISIBLE
            }else{
                View.GONE
            }
            // Only statuses 1 and 2 set a background, so for other values the row keeps whatever
            // background its recycled view last had.
            when(item.status){
                1->{
                    findViewById<ConstraintLayout>(R.id.cl_coupon_bg).setBackgroundResource(R.drawable.coupon_living_bg)
                }
                2->{
                    findViewById<ConstraintLayout>(R.id.cl_coupon_bg).setBackgroundResource(R.drawable.coupon_stop_bg)
                }
            }

        }
    }
}
