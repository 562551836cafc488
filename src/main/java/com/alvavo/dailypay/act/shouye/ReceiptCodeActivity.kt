/*
 * Shows a payment QR code for a given amount and polls the order until it is paid or a minute
 * passes. initView reads the amount, remark and type from the launching intent and calls
 * scanQRCode. scanQRCode posts a precreate request, encodes the returned URL into a bitmap on a
 * background task, stores outTradeNo and starts a timer. On each tick the timer calls
 * queryOrderState. A state of "10" cancels the timer and hands the order details through mHandler,
 * which opens SuccessActivity and closes this screen. If the timer expires first, the screen
 * closes with a timeout toast. onDestroy cancels the timer and the OkGo requests tagged with this
 * activity.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.SuccessActivity
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgCreateQRCode
import com.alvavo.dailypay.bean.json.ArgQueryOrderState
import com.alvavo.dailypay.bean.json.ResultCreateQRCode
import com.alvavo.dailypay.bean.json.ResultQueryOrderState
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.utils.TypeConvert

/**
 * 扫码收款
 */
class ReceiptCodeActivity : BaseActivity() {

    /**
     * Must be a numeric string. A missing extra throws at the !! in initView, and a non-number
     * throws NumberFormatException from Double.valueOf.
     */
    private var paymoney: String? = null
    private var type: String? = null
    private var remark: String? = null
    /**
     * Comes from the precreate response and is sent by every queryOrderState call.
     */
    var outTradeNo: String? = null
    /**
     * Set to null after each cancel, so the ObjectUtils.isEmpty checks skip a timer that is
     * already stopped.
     */
    var timer: CountDownTimer? = null

    override fun initView() {
        setHeaderTitleText("支付方式")
        setContentView(this, R.layout.activity_receipt, null)
        paymoney = intent.getStringExtra("paymoney")
        remark = intent.getStringExtra("remark")
        type = intent.getStringExtra("type")

        val tv_paymoney = this.findViewById<TextView>(R.id.tv_paymoney)
        tv_paymoney.text = "￥" + TypeConvert.todoublelite(java.lang.Double.valueOf(paymoney!!))
        val ll_paytype = this.findViewById<LinearLayout>(R.id.ll_paytype)

        // Tapping the pay-type row closes this screen, which returns to the previous one.
        ll_paytype.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        scanQRCode()
    }

    /**
     * 获取二维码
     */
    private fun scanQRCode() {
        // Both callbacks dismiss the loading view. In onResponse the dismiss comes after the
        // try/catch, so it also runs after a JSON parse failure.
        showLoading()
        val code = ArgCreateQRCode()
        code.cash_id = UserProperties.getInstance()!!.cashId
        code.client = "1"
        code.total_fee = paymoney
        code.remark = remark
        code.pay_type = type
        OkGoUtils.getInstance()!!.postNoGateWay(this, Gson().toJson(code), "/api/pay/precreate", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                try {
                    val code = Gson().fromJson(serverRetData, ResultCreateQRCode::class.java)
                    // QR encoding runs in doInBackground off the main thread. onPostExecute runs
                    // back on the main thread and sets the image or shows a failure toast. The 150
                    // dp size is converted to pixels first.
                    object : AsyncTask<Void, Void, Bitmap?>() {
                        override fun doInBackground(vararg voids: Void?): Bitmap? {
                            return QRCodeEncoder.syncEncodeQRCode(code.qr_code_url, BGAQRCodeUtil.dp2px(this@ReceiptCodeActivity, 150f), Color.parseColor("#000000"))
                        }

                        override fun onPostExecute(bitmap: Bitmap?) {
                            if (bitmap != null) {
                                val iv_qrcode = this@ReceiptCodeActivity.findViewById<ImageView>(R.id.iv_qrcode)
                                iv_qrcode.setImageBitmap(bitmap)
                            } else {
                                Toast.makeText(this@ReceiptCodeActivity, "生成二维码失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }.execute()
                    // outTradeNo is stored before the timer starts, because the first onTick fires
                    // right after start() and already queries this order.
                    outTradeNo = code.out_trade_no
                    // A 60 000 ms total with a 2 000 ms interval calls queryOrderState about every
                    // 2 seconds, roughly 30 times, before onFinish.
                    timer = object : CountDownTimer((60 * 1000).toLong(), (2 * 1000).toLong()) {
                        override fun onTick(l: Long) {
                            queryOrderState()
                        }

                        // This is reached only if no query returned state "10" within the minute,
                        // since a successful query cancels the timer.
                        override fun onFinish() {
                            finish()
                            ToastUtil.showToast("长时间未支付，请重试")
                        }
                    }
                    timer!!.start()
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    // The dialog is shown on whichever activity is on top, not necessarily this
                    // one.
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }

                dismissLoading()
            }

            override fun onFail(errMsg: String?) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // ObjectUtils.isEmpty returns true for null, so only a live timer is cancelled here.
        if (!ObjectUtils.isEmpty(timer)) {
            timer!!.cancel()
            timer = null
        }
        OkGo.getInstance().cancelTag(this)
    }

    /**
     * 查询订单信息
     */
    internal fun queryOrderState() {
        // Every tick sends a new request without waiting for the previous one, so responses can
        // overlap.
        val state = ArgQueryOrderState()
        state.cash_id = UserProperties.getInstance()!!.cashId
        state.client = "1"
        state.out_trade_no = outTradeNo
        OkGoUtils.getInstance()!!.postNoGateWay(this, Gson().toJson(state), "/api/pay/query", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                try {
                    val state = Gson().fromJson(serverRetData, ResultQueryOrderState::class.java)
                    // Only state "10" stops the polling. Any other state leaves the timer running
                    // for the next tick.
                    if ("10" == state.state) {
                        if (!ObjectUtils.isEmpty(timer)) {
                            timer!!.cancel()
                            timer = null
                        }
                        // The order number, pay type and pay time travel to mHandler in the
                        // message's Bundle. The what value of 0 is never checked.
                        val message = Message()
                        message.what = 0
                        val bundle = Bundle()
                        bundle.putString("OutTradeNo", state.out_trade_no)
                        bundle.putString("OrderType", state.pay_type)
                        bundle.putString("PayTime", state.pay_time)
                        message.data = bundle
                        mHandler.sendMessage(message)
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }

            }

            override fun onFail(errMsg: String?) {
                // A failed query shows a dialog but does not stop the timer, so repeated failures
                // can show one dialog per tick.
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }

    /**
     * The Handler is created with no explicit Looper while the activity is constructed on the main
     * thread, so handleMessage runs there. It handles every message the same way, whatever its
     * what value.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val intent = Intent(this@ReceiptCodeActivity, SuccessActivity::class.java)
            intent.putExtra("OutTradeNo", msg.data.getString("OutTradeNo"))
            intent.putExtra("MerchantId", UserProperties.getInstance()!!.merchantId)
            intent.putExtra("OrderType", msg.data.getString("OrderType"))
            intent.putExtra("PayTime", msg.data.getString("PayTime"))
            // The ActivityType extra "SaoMaActivity" and the merchant id from UserProperties are
            // passed to SuccessActivity along with the order fields.
            intent.putExtra("ActivityType","SaoMaActivity")
            startActivity(intent)
            // This screen finishes after launching SuccessActivity, so going back does not return
            // to the QR code.
            finish()
        }
    }
}
