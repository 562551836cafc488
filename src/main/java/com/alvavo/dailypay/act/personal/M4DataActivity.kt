/*
 * Shows the merchant's upgrade entry screen and chooses its behaviour from the HandleStatus extra
 * it was started with. With status 1, the row shows a fixed status text in green, and a tap asks
 * the server for the bound Alipay account via getM4Stata. With any other status, including a
 * missing extra read as 0, a tap opens M4DataEdit1Activity and forwards the LegalPerson extra.
 * M4DataEdit2Activity restarts this screen with status 1 once authorisation succeeds.
 */
package com.alvavo.dailypay.act.personal

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultM4Data
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

class M4DataActivity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_m4_data, null)
        super.setHeaderTitleText("补充资料")
        findViewById<ImageView>(R.id.iv_arrow).visibility = View.VISIBLE
        val handleStatus = intent.getIntExtra("HandleStatus", 0)
        if (handleStatus == 1) {
            findViewById<TextView>(R.id.tv_state).text = "已升级"
            findViewById<TextView>(R.id.tv_state).setTextColor(resources.getColor(R.color.green_header))
            findViewById<LinearLayout>(R.id.ll_update_m4).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    getM4Stata()
                }

            })
        } else {
            findViewById<TextView>(R.id.tv_state).setTextColor(resources.getColor(R.color.header))
            findViewById<LinearLayout>(R.id.ll_update_m4).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(this@M4DataActivity, M4DataEdit1Activity::class.java)
                    // LegalPerson is read from the intent that started this screen, not from the
                    // new one being built; it may be null and is passed on unchanged.
                    val LegalPerson = getIntent().getStringExtra("LegalPerson");
                    intent.putExtra("LegalPerson", LegalPerson)
                    startActivity(intent)
                }

            })
        }

    }

    /**
     * Posts the merchant id as a one-field JSON body to the check endpoint. On success it retitles
     * the header, replaces the status text with the returned Alipay account, greys that text and
     * hides the arrow so the row no longer looks tappable. A failure only shows the server message
     * as a toast and leaves the screen as it was.
     */
    private fun getM4Stata() {
        val jsonStr = Gson().toJson(mapOf("UserId" to UserProperties.getInstance().merchantId))
        OkGoUtils.getInstance().postNoGateWay(this, jsonStr, "/api/mchm4/check", object : OnResponseListener() {
            override fun onFail(msg: String?) {
                ToastUtil.showToast(msg)
            }

            override fun onResponse(strData: String?) {
                val jsonBean = Gson().fromJson(strData, ResultM4Data::class.java)
                setHeaderTitleText("已绑定支付宝账号")
                findViewById<TextView>(R.id.tv_state).text = jsonBean.alipayAccount
                findViewById<TextView>(R.id.tv_state).setTextColor(resources.getColor(R.color.textcolor_99))
                findViewById<ImageView>(R.id.iv_arrow).visibility = View.GONE

            }


        })
    }

}
