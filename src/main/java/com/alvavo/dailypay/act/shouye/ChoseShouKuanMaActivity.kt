/*
 * Lets the user pick a receipt channel and opens ReceiptCodeActivity with it. The paymoney and
 * remark extras it received are passed along unchanged. rl_weixin sends type "1" and rl_zhifubao
 * sends type "2".
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.view.View

import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity

import kotlinx.android.synthetic.main.activity_choseshoukuanma.*

class ChoseShouKuanMaActivity : BaseActivity()
{
    private var paymoyney: String? = null
    private var remark: String? = null

    override fun initView()
    {
        setContentView(this, R.layout.activity_choseshoukuanma, null)
        setHeaderTitleText("支付方式")
        paymoyney = intent.getStringExtra("paymoney")
        remark = intent.getStringExtra("remark")

        rl_weixin.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(p0: View?)
            {
                startActivity("1")
            }
        })

        rl_zhifubao.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(p0: View?)
            {
                startActivity("2")
            }
        })
    }

    // Overloads the platform startActivity by parameter type; the call below with an Intent goes
    // to the platform version. finish() then removes this chooser, so Back from the receipt screen
    // skips it.
    private fun startActivity(type: String)
    {
        var intent = Intent(this, ReceiptCodeActivity::class.java)
        intent.putExtra("paymoney", paymoyney)
        intent.putExtra("remark", remark)
        intent.putExtra("type", type)
        startActivity(intent)
        finish()
    }
}
