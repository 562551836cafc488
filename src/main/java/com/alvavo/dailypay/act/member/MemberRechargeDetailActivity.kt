/*
 * Shows one recharge record taken entirely from the intent extras "time", "recharge",
 * "realRecharge" and "giveRecharge", with no network call; the record's time goes into the title
 * view, not the header.
 */
package com.alvavo.dailypay.act.member

import android.widget.TextView

import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity

//充值详情
class MemberRechargeDetailActivity : BaseActivity() {

    override fun initView() {
        setContentView(this, R.layout.act_member_recharge_detail, null)
        setHeaderTitleText("充值详情")

        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("time")
        findViewById<TextView>(R.id.tv_recharge).text = intent.getStringExtra("recharge")
        findViewById<TextView>(R.id.tv_real_recharge).text = intent.getStringExtra("realRecharge")
        findViewById<TextView>(R.id.tv_give_recharge).text = intent.getStringExtra("giveRecharge")
    }
}
