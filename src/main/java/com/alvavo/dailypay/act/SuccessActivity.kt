/*
 * Shows the result of a payment or refund order on a detail screen. initView reads the order keys
 * from the launching Intent and picks one of four branches by ActivityType. Three of them fetch
 * the order detail through initData. The PrePosPayActivity/RefundActivity branch fills the same
 * TextViews straight from a PosResultBean JSON extra and sends no request. initData posts the
 * request and polls through pollHandler while the order is pending, then fills the views, may
 * print a ticket and sets up the header reprint button; onDestroy cancels requests and queued
 * polls.
 */
package com.alvavo.dailypay.act

import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.PosResultBean
import com.alvavo.dailypay.bean.json.ArgOrderDetail
import com.alvavo.dailypay.bean.json.ResultOrderDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.PrinterUtil
import com.alvavo.dailypay.utils.TypeConvert

class SuccessActivity:BaseActivity() {
    private var outTradeNo: String? = null
    private var orderType: String? = null
    private var PayTime: String? = null
    private var MerchantId: String? = null
    var ActivityType: String? = null
    var resultOrderDetail: ResultOrderDetail? = null
    /**
     * Created when the activity is built and used only for delayed initData reruns, so onDestroy
     * can drop every one of them with a single call.
     */
    private val pollHandler = Handler()
    override fun initView() {
        setContentView(this, R.layout.activity_success, null)
        outTradeNo = intent.getStringExtra("OutTradeNo")
        orderType = intent.getStringExtra("OrderType")
        PayTime = intent.getStringExtra("PayTime")
        MerchantId = intent.getStringExtra("MerchantId")
        ActivityType = intent.getStringExtra("ActivityType")
        Log.i("successresult", outTradeNo.toString())
        // ObjectUtils.equals compares null-safely, so a missing ActivityType matches none of the
        // first two names and falls into the third branch.
        if (ObjectUtils.equals(ActivityType, "SaoMaActivity")) {
            val savePwd: RelativeLayout = findViewById(R.id.save_pwd)
            savePwd.visibility = View.VISIBLE
            setHeaderTitleText("交易结果")
            initData()
        } else if (ObjectUtils.equals(ActivityType, "MessageFragment")) {
            val savePwd: RelativeLayout = findViewById(R.id.save_pwd)
            savePwd.visibility = View.GONE
            setHeaderTitleText("消息详情")
            initData()
        } else if (!ObjectUtils.equals(ActivityType, "PrePosPayActivity") && !ObjectUtils.equals(ActivityType, "RefundActivity")) {
            val savePwd: RelativeLayout = findViewById(R.id.save_pwd)
            savePwd.visibility = View.VISIBLE
            setHeaderTitleText("交易结果")
            outTradeNo = intent.getStringExtra("OutTradeNo")
            orderType = "3"
            PayTime = TimeUtils.getNowString()
            MerchantId = UserProperties.getInstance().merchantId
            initData()
        } else {
            val savePwd: RelativeLayout = findViewById(R.id.save_pwd)
            savePwd.visibility = View.VISIBLE
            setHeaderTitleText("交易结果")
            val stringextra = intent.getStringExtra("txndetail")
            // The fields below read transamount, translocaldate, translocaltime and priaccount
            // from this parsed txndetail extra. Date and time are joined with no separator.
            val posResultBean = Gson().fromJson(stringextra, PosResultBean::class.java)
            ((findViewById(R.id.tv_amount)) as TextView).text = posResultBean.transamount + "元"
            ((findViewById(R.id.tv_order_money)) as TextView).text = posResultBean.transamount + "元"
            ((findViewById(R.id.tv_order_type)) as TextView).text = "银联刷卡"
            ((findViewById(R.id.tv_pay_time)) as TextView).text = posResultBean.translocaldate + posResultBean.translocaltime
            ((findViewById(R.id.tv_out_trade_no)) as TextView).text = "-"
            ((findViewById(R.id.tv_transaction_id)) as TextView).text = "-"
            ((findViewById(R.id.tv_cashid)) as TextView).text = UserProperties.getInstance().cashName + "/" + UserProperties.getInstance().cashId
            ((findViewById(R.id.tv_payment_account)) as TextView).text = posResultBean.priaccount
            ((findViewById(R.id.tv_success)) as TextView).text =intent.getStringExtra("Title")
        }
        // save_pwd exists in every branch, but it is hidden for MessageFragment, so only the other
        // branches can return to MainActivity this way.
        findViewById<RelativeLayout>(R.id.save_pwd).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    /**
     * Each call shows the loading view, and both callbacks dismiss it. A poll therefore shows and
     * hides it once per round.
     */
    fun initData() {
        showLoading()
        val argOrderDetail = ArgOrderDetail()
        argOrderDetail.order_type = orderType
        argOrderDetail.out_trade_no = outTradeNo
        argOrderDetail.merchant_id = MerchantId
        argOrderDetail.pay_time = PayTime
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(argOrderDetail), "/api/bankorderv2/getdetail", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                try {
                    // Kept in a field so the reprint listener prints the most recent result rather
                    // than one captured earlier.
                    resultOrderDetail = Gson().fromJson(serverRetData, ResultOrderDetail::class.java)
                    // state "0": order still pending, poll again after a second
                    if (resultOrderDetail?.state == "0") {
                        // Polling runs while state is "0", once a second. Each round calls
                        // showLoading again, and it stops only on another state, onFail, a JSON
                        // error or onDestroy.
                        pollHandler.postDelayed({ initData() }, 1000)
                    } else {
                        ((findViewById(R.id.tv_amount)) as TextView).text = resultOrderDetail!!.amount + "元"
                        ((findViewById(R.id.tv_order_money)) as TextView).text = resultOrderDetail!!.total_fee + "元"
                        ((findViewById(R.id.tv_order_type)) as TextView).text = TypeConvert.getPayType(resultOrderDetail!!.payType)
                        ((findViewById(R.id.tv_pay_time)) as TextView).text = resultOrderDetail!!.pay_time
                        ((findViewById(R.id.tv_out_trade_no)) as TextView).text = resultOrderDetail!!.out_trade_no
                        ((findViewById(R.id.tv_transaction_id)) as TextView).text = if (ObjectUtils.isEmpty(resultOrderDetail!!.transaction_id)) "-" else resultOrderDetail!!.transaction_id
                        ((findViewById(R.id.tv_cashid)) as TextView).text = resultOrderDetail!!.cash_name + "/" + resultOrderDetail!!.cash_id
                        ((findViewById(R.id.tv_payment_account)) as TextView).text = if (ObjectUtils.isEmpty(resultOrderDetail!!.payment_account)) "-" else resultOrderDetail!!.payment_account
                        ((findViewById(R.id.tv_success)) as TextView).text = TypeConvert.getState(resultOrderDetail!!.state)
                        // The card-type row is shown only for payType "5"; otherwise it stays as
                        // the layout defines it.
                        if ("5" == resultOrderDetail!!.payType) {
                            ((findViewById(R.id.ll_card_type)) as LinearLayout).visibility = View.VISIBLE
                            ((findViewById(R.id.tv_card_type)) as TextView).text = TypeConvert.getCradType(resultOrderDetail!!.crdFlg)
                        }
                        // Prints automatically only when opened from SaoMaActivity, and passes
                        // false, while the reprint button passes true.
                        if (TextUtils.equals(ActivityType, "SaoMaActivity")) {
                            PrinterUtil.printTicket(this@SuccessActivity, resultOrderDetail!!, false)
                        }
                        setHeaderMoreText("补打小票")
                        // The lambda reads resultOrderDetail when it is clicked, so a later
                        // response replaces what gets printed.
                        setOnMoreClickListener { PrinterUtil.printTicket(this@SuccessActivity, resultOrderDetail!!, true) }
                        // For these types, the server's account and status text are overwritten by
                        // the Intent's txndetail account and Title. For example, a POSActivity
                        // launch shows priaccount from the card transaction instead of
                        // payment_account.
                        if (TextUtils.equals(ActivityType, "POSActivity") || TextUtils.equals(ActivityType, "PreAuth") || TextUtils.equals(ActivityType, "POSRefundActivity")) {
                            ((findViewById(R.id.tv_payment_account)) as TextView).text = Gson().fromJson(intent.getStringExtra("txndetail"), PosResultBean::class.java).priaccount
                            ((findViewById(R.id.tv_success)) as TextView).text = intent.getStringExtra("Title")
                        }
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    // No new poll is queued after a parse failure, so polling ends here. The
                    // dialog attaches to whatever activity is on top.
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }
            }

            override fun onFail(errMsg: String?) {
                dismissLoading()
                // Polling also ends on a failed request, because only onResponse reposts initData.
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels requests still in flight under this tag, so onResponse does not write to views
        // of a destroyed screen.
        OkGo.getInstance().cancelTag(this)
        // Passing null removes every queued callback, so a pending one-second poll cannot restart
        // initData after destruction.
        pollHandler.removeCallbacksAndMessages(null)
    }
}
