/*
 * Shows the result after an exchange-type voucher has been consumed. initView sets the layout and
 * a home button, then asks the same detail endpoint for the voucher in the "couponNum" extra. The
 * reply fills the name, ID, validity period, cashier, store and use time. If the request fails, a
 * toast is shown and the screen closes.
 */
package com.alvavo.dailypay.act.coupon

import android.widget.Button
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.MainActivity
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultCouponUsedDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

class UserCouponExchangeSuccesActivity : BaseActivity() {
    override fun initView() {
        setContentView(this@UserCouponExchangeSuccesActivity, R.layout.activity_couponexchangeuse_success, null)
        setHeaderTitleText("核销成功")
        val bt_to_home: Button = this.findViewById(R.id.bt_tohome)
        bt_to_home.setOnClickListener {
            // Passing false finishes every activity above MainActivity but keeps MainActivity
            // itself.
            ActivityUtils.finishToActivity(MainActivity::class.java, false)
        }
        // This runs after setContentView, so the views the callback fills already exist.
        getCouponUsedDetail(intent.getStringExtra("couponNum"))
    }


    private fun getCouponUsedDetail(qrcode: String?) {
        if (qrcode.isNullOrEmpty()) {
            ToastUtil.showToast("扫码内容为空")
            return
        }
        // Unlike the detail screen, no loading indicator is shown for this request.
        val map = HashMap<String, String?>()
        map["UserId"] = UserProperties.getInstance().merchantId
        map["VoucherId"] = qrcode
        val gson = Gson()
        val jsonParams = gson.toJson(map)
        OkGoUtils.getInstance().postNoGateWay(
            this@UserCouponExchangeSuccesActivity,
            jsonParams,"/api/voucherrecord/getbyvoucherid",
            object : OnResponseListener() {
                override fun onResponse(content: String) {
                    var bean = gson.fromJson(content, ResultCouponUsedDetail::class.java)
                    // A null parse result leaves the layout's default texts.
                    bean?.apply {
                        findViewById<TextView>(R.id.tv_coupon_name).text = bean.name
                        findViewById<TextView>(R.id.tv_cardid).text = "卡券ID：" + bean.voucherId
                        findViewById<TextView>(R.id.tv_valid_time).text =
                            "可用时间：" + bean.useStartTime + "~" + bean.useEndTime
                        findViewById<TextView>(R.id.tv_cash_name).text = "核销收银员：" + bean.cashName
                        findViewById<TextView>(R.id.tv_store_name).text = "核销门店：" + bean.storeName
                        findViewById<TextView>(R.id.tv_time).text = "核销时间：" + bean.useTime
                    }
                }
                override fun onFail(msg: String) {
                    ToastUtil.showToast("  " + msg)
                    // On failure the screen closes, returning to whatever activity lies beneath
                    // it.
                    finish()
                }
            }
        )
    }
}
