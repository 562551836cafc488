/*
 * Shows the remaining balance after a member payment does not go through, and offers two ways on:
 * recharging the member card or paying again by scan. Card number and name are read once at setup
 * and passed to the recharge screen, while amount and remark are read from the launching intent at
 * click time. Both buttons close this screen after starting the next one.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.widget.Button
import android.widget.TextView

import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.member.MemberRechargeActivity
import com.alvavo.dailypay.base.BaseActivity

/**
 * 支付结果
 */

class MemberPayFailActivity : BaseActivity() {


    override fun initView() {
        setContentView(this, R.layout.activity_member_payfail)
        setHeaderTitleText("支付结果")
        findViewById<TextView>(R.id.tv_balance).text = "剩余" + intent.getStringExtra("Balance") + "元"
        val cardNo = intent.getStringExtra("CardNo")
        val name = intent.getStringExtra("Name")
        findViewById<Button>(R.id.bt_charge).setOnClickListener {
            val intent = Intent(this, MemberRechargeActivity::class.java)
            intent.putExtra("name", name)
            intent.putExtra("cardNum", cardNo)
            startActivity(intent)
            finish()
        }
        findViewById<Button>(R.id.bt_pay).setOnClickListener {
            // getIntent() reads this screen's own launch extras, which are passed on unchanged to
            // the scan screen.
            val paymoney=getIntent().getStringExtra("paymoney")
            val remark=getIntent().getStringExtra("remark")
            val intent = Intent(this, SaoMaActivity::class.java)
            intent.putExtra("paymoney",paymoney)
            intent.putExtra("remark",remark)
            intent.putExtra("Activity","ScanActivity")
            startActivity(intent)
            finish()
        }
    }
}
