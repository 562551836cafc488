/*
 * Loads the detail of one voucher, whose number comes in the "couponNum" extra, and lets the
 * cashier consume it. initView starts the detail request. Its success callback picks one of two
 * layouts by voucher type, fills that layout and wires the confirm button. The button calls
 * manualconsume, which posts the consume request and, when the reply is "true", opens one of two
 * success screens. The isClick flag blocks repeated submits: a tap sets it, and it is cleared in
 * onResume and two seconds after a failed consume.
 */
package com.alvavo.dailypay.act.coupon

import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultCouponUsedDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

class UsedCouponDetailActivity : BaseActivity() {
    /**
     * Set by the first confirm tap so later taps do nothing until onResume or the delayed reset
     * after a failure clears it.
     */
    var isClick: Boolean = false

    override fun initView() {
        setHeaderTitleText("卡券详情")
        // The same "couponNum" extra is read again when confirm is tapped, so both requests use
        // the voucher id the screen was opened with.
        getCouponUsedDetail(intent.getStringExtra("couponNum"))
    }

    override fun onResume() {
        super.onResume()
        // Clearing here lets a cashier who returns from a success screen tap confirm again.
        isClick = false
    }

    private fun getCouponUsedDetail(qrcode: String?) {
        // A null or empty number shows a toast and returns before showLoading, so no spinner is
        // left open.
        if (qrcode.isNullOrEmpty()) {
            ToastUtil.showToast("扫码内容为空")
            return
        }
        showLoading()
        val map = HashMap<String, String?>()
        map["UserId"] = UserProperties.getInstance().merchantId
        map["VoucherId"] = qrcode
        // This Gson instance is also captured by the callback below to parse the reply.
        val gson = Gson()
        val jsonParams = gson.toJson(map)
        OkGoUtils.getInstance().postNoGateWay(
            this@UsedCouponDetailActivity,
            jsonParams, "/api/voucherrecord/getbyvoucherid",
            object : OnResponseListener() {
                override fun onResponse(content: String) {
                    dismissLoading()
                    // Gson returns null for empty content, and the null-safe apply then leaves the
                    // screen without a content layout or confirm handler.
                    val bean = gson.fromJson(content, ResultCouponUsedDetail::class.java)
                    bean?.apply {
                        // Voucher type "5" is shown with the exchange layout
                        if ("5" == voucherType) {
                            // The layout is only set here, after the reply, so each findViewById
                            // below must run after setContentView.
                            setContentView(
                                this@UsedCouponDetailActivity,
                                R.layout.activity_usedcouponexchange_detail,
                                null
                            )
                            findViewById<TextView>(R.id.tv_cardid_ex).text = "卡券ID：" + bean.voucherId
                            findViewById<TextView>(R.id.tv_valid_time_ex).text =
                                "可用时间：" + bean.useStartTime + "~" + bean.useEndTime
                            findViewById<TextView>(R.id.tv_coupon_name).text = bean.name
                            // With a remark, the text has two numbered lines; for example scope
                            // "A" and remark "B" give "1.A\r\n2.B". Without one, only "1.A" is
                            // shown.
                            if (!bean.remark.isNullOrEmpty()) {
                                findViewById<TextView>(R.id.tv_remarke_ex).text =
                                    "1." + bean.availableScope + "\r\n2." + bean.remark
                            } else {
                                findViewById<TextView>(R.id.tv_remarke_ex).text =
                                    "1." + bean.availableScope
                            }
                        } else {
                            setContentView(
                                this@UsedCouponDetailActivity,
                                R.layout.activity_coupon_detail,
                                null
                            )
                            // Channel 1 shows one logo and channel 2 the other; any other value
                            // keeps whatever the layout defines.
                            if (bean.voucherChannel == 1) {
                                findViewById<ImageView>(R.id.iv_channel).setImageResource(R.drawable.ali_coupon)
                            } else if (bean.voucherChannel == 2) {
                                findViewById<ImageView>(R.id.iv_channel).setImageResource(R.drawable.wx_coupon)
                            }
                            // A null remark leaves the layout's own text in place.
                            bean.remark?.let {
                                findViewById<TextView>(R.id.tv_remarke).text = it
                            }
                            findViewById<TextView>(R.id.tv_cardid).text = "卡券ID：" + bean.voucherId
                            findViewById<TextView>(R.id.tv_valid_time).text =
                                "可用时间：" + bean.useStartTime + "~" + bean.useEndTime
                            findViewById<TextView>(R.id.tv_money).text = bean.amount
                            findViewById<TextView>(R.id.tv_card_type).text = bean.voucherTypeName
                            findViewById<TextView>(R.id.tv_total_fee).text =
                                "满" + bean.floorAmount + "元可用"

                        }
                        // Both layouts must contain bt_confirm, because it is looked up after
                        // either branch.
                        findViewById<Button>(R.id.bt_confirm).isEnabled = true
                        findViewById<Button>(R.id.bt_confirm).setOnClickListener(View.OnClickListener {
                            if (!isClick) {
                                isClick = true
                                // The channel and type come from the parsed reply, and the type
                                // later decides which success screen opens.
                                manualconsume(
                                    intent.getStringExtra("couponNum"),
                                    bean.voucherChannel,
                                    bean.voucherType
                                )
                            }

                        })
                    }
                }

                override fun onFail(msg: String) {
                    dismissLoading()
                    ToastUtil.showToast("  " + msg)
                }
            }
        )
    }

    /**
     * toInt is the voucher channel from the detail reply; it is sent as its decimal string, so 2
     * becomes "2".
     */
    fun manualconsume(qrcode: String?, toInt: Int, voucherType: String?) {
        if (qrcode.isNullOrEmpty()) {
            ToastUtil.showToast("扫码内容为空")
            return
        }
        showLoading()
        val map = HashMap<String, String?>()
        map["CashId"] = UserProperties.getInstance().cashId
        map["VoucherId"] = qrcode
        map["Channel"] = toInt.toString()
        // The order amount is the "money" extra and may be null; the same map value is forwarded
        // to the success screen.
        map["OrderAmount"] = intent.getStringExtra("money")
        val gson = Gson()
        val jsonParams = gson.toJson(map)
        OkGoUtils.getInstance().postNoGateWay(
            this@UsedCouponDetailActivity,
            jsonParams, "/api/voucherrecord/manualconsume",
            object : OnResponseListener() {
                override fun onResponse(content: String) {
                    dismissLoading()
                    // Only the exact body "true" counts as success; any other body just hides the
                    // loading view.
                    if ("true" == content) {
                        // Type "5" goes to the exchange success screen, matching the exchange
                        // layout chosen for that type in the detail callback.
                        if ("5" == voucherType) {
                            var intent = Intent(
                                this@UsedCouponDetailActivity,
                                UserCouponExchangeSuccesActivity::class.java
                            )
                            intent.putExtra("couponNum", qrcode)
                            intent.putExtra("OrderAmount", map["OrderAmount"])
                            startActivity(intent)
                        } else {
                            var intent = Intent(
                                this@UsedCouponDetailActivity,
                                UserCouponSuccesActivity::class.java
                            )
                            intent.putExtra("couponNum", qrcode)
                            intent.putExtra("OrderAmount", map["OrderAmount"])
                            startActivity(intent)
                        }
                    }
                }

                override fun onFail(msg: String) {
                    dismissLoading()
                    ToastUtil.showToast("  " + msg)
                    // Re-enable the confirm button after a short delay
                    Handler().postDelayed(Runnable {
                        isClick = false
                    }, 2000)
                }
            }
        )
    }
}
