/*
 * Displays the details of a completed member payment, all taken as string extras from the
 * launching intent, and prints a ticket for the trade number as soon as the screen is set up. The
 * header's extra action prints the same trade number again with the extra flag set. The bottom
 * button returns to the main screen and closes this one.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.widget.Button
import android.widget.TextView

import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.MainActivity
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.utils.PrinterUtil

/**
 * 支付成功
 */

class MemberPaySuccesActivity : BaseActivity() {

    override fun initView() {

        setContentView(this, R.layout.activity_member_paysuccess)
        setHeaderTitleText("交易结果")

        val OutTradeNo = intent.getStringExtra("OutTradeNo")

        findViewById<TextView>(R.id.tv_recharge).text=intent.getStringExtra("PayMoney")+"元"

        // This view and the one above both show the same PayMoney extra.
        findViewById<TextView>(R.id.tv_member_money).text=intent.getStringExtra("PayMoney")+"元"

        findViewById<TextView>(R.id.tv_balance).text=intent.getStringExtra("Balance")+"元"

        findViewById<TextView>(R.id.tv_paytype).text=intent.getStringExtra("MemberType")

        findViewById<TextView>(R.id.tv_cardid).text=intent.getStringExtra("CardId")

        findViewById<TextView>(R.id.tv_time).text=intent.getStringExtra("PayTime")

        findViewById<TextView>(R.id.tv_ordernum).text=OutTradeNo

        findViewById<Button>(R.id.btnSaves).setOnClickListener {

            startActivity(Intent(this,MainActivity::class.java))
            finish()
        }

        setHeaderMoreText("补打小票")
        setOnMoreClickListener {

            PrinterUtil.printTicket(this, OutTradeNo, true)
        }

        PrinterUtil.printTicket(this, OutTradeNo)
    }
}
