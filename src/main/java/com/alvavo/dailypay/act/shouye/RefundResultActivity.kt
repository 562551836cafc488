/*
 * Shows the outcome of a refund. A state extra of 0 shows only the error message; otherwise
 * success fields are filled from intent extras. The order detail is then fetched and a ticket
 * printed automatically. resultOrderDetail is shared state: initData replaces it on a successful
 * parse, and printTicket reads it, so a reprint tapped before the response arrives prints the
 * empty default object. The detail row and save_pwd row navigate onward and finish this screen,
 * and onDestroy cancels pending OkGo requests tagged with this activity.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.MainActivity
import com.alvavo.dailypay.act.member.MemberOrderDetailActivity
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgOrderDetail
import com.alvavo.dailypay.bean.json.ResultOrderDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.PrinterUtil

/**
 * 退款结果
 */
class RefundResultActivity : BaseActivity() {
    private var outTradeNo: String? = null
    private var payType: String? = null
    private var refundTime: String? = null
    /**
     * Starts as an empty instance so printTicket never receives null, even before initData
     * completes.
     */
    private var resultOrderDetail = ResultOrderDetail()

    override fun initView() {
        setContentView(this, R.layout.activity_result, null)

        // getIntExtra defaults to 0, so a missing state extra is treated as a failure.
        if (intent.getIntExtra("state", 0) == 0) {
            setHeaderTitleText("退款失败")
            findViewById<LinearLayout>(R.id.ll_refund_fail).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_error_msg).text = intent.getStringExtra("errMsg")
        } else {
            setHeaderTitleText("退款结果")
            setHeaderMoreText("补打小票")
            setOnMoreClickListener(View.OnClickListener { printTicket(true) })
            payType = intent.getStringExtra("payType")
            outTradeNo = intent.getStringExtra("OutTradeNo")
            refundTime = intent.getStringExtra("RefundTime")
            findViewById<TextView>(R.id.tv_refund_money).text = intent.getStringExtra("origin_refund_fee") + "元"
            findViewById<TextView>(R.id.tv_refund_actual).text = intent.getStringExtra("RefundFee") + "元"
            findViewById<TextView>(R.id.tv_refund_time).text = refundTime
            findViewById<TextView>(R.id.tv_refund_num).text = outTradeNo
            findViewById<TextView>(R.id.tv_cashid).text = intent.getStringExtra("cashName")

            findViewById<LinearLayout>(R.id.ll_refund_succes).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_refund_detail).visibility = View.VISIBLE
            // For member refunds the cashier block is hidden and the actual-amount row is reused
            // to show the refund time, overwriting the amount set above.
            if ("MemberRefund" == intent.getStringExtra("Activity")) {
                findViewById<LinearLayout>(R.id.ll_cashinfo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_refund_actual_title).text = "退款时间"
                findViewById<TextView>(R.id.tv_refund_actual).text = refundTime
            }
            // payType is sent as order_type and refundTime as pay_time in the detail query.
            initData(payType, outTradeNo, refundTime)
        }

        // Registered in both branches; after a failure, outTradeNo, payType and refundTime are
        // still null and are passed on as null extras.
        findViewById<RelativeLayout>(R.id.rl_refund_detail).setOnClickListener {
            var intent = Intent(this@RefundResultActivity, RefundSuccesActivity::class.java)
            if ("MemberRefund" == this@RefundResultActivity.intent.getStringExtra("Activity")) {
                // Any open MemberOrderDetailActivity is finished first, so the one started here
                // replaces it rather than stacking on top.
                ActivityUtils.finishActivity(MemberOrderDetailActivity::class.java)
                intent = Intent(this@RefundResultActivity, MemberOrderDetailActivity::class.java)
            }
            intent.putExtra("OutTradeNo", outTradeNo)
            intent.putExtra("payType", payType)
            intent.putExtra("RefundTime", refundTime)
            startActivity(intent)
            finish()
        }

        // Closes every screen of the refund flow (entry, scan, input) before returning to
        // MainActivity, so Back cannot lead into the finished refund.
        findViewById<RelativeLayout>(R.id.save_pwd).setOnClickListener {
            ActivityUtils.finishActivity(RefundActivity::class.java)
            ActivityUtils.finishActivity(RefundInputActivity::class.java)
            ActivityUtils.finishActivity(RefundScanActivity::class.java)
            startActivity(Intent(this@RefundResultActivity, MainActivity::class.java))
            finish()
        }
    }

    private fun initData(orderType: String?, outTradeNo: String?, payTime: String?) {
        showLoading()
        val mArgOrderDetail = ArgOrderDetail()
        mArgOrderDetail.order_type = orderType
        mArgOrderDetail.out_trade_no = outTradeNo
        mArgOrderDetail.merchant_id = UserProperties.getInstance().merchantId
        mArgOrderDetail.pay_time = payTime
        // Uses the same detail endpoint as RefundInputActivity, but with an ArgOrderDetail body
        // that also carries order_type and pay_time.
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(mArgOrderDetail), "/api/bankorderv2/getdetail", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                dismissLoading()
                try {
                    val mResultOrderDetail = Gson().fromJson(serverRetData, ResultOrderDetail::class.java)
                    resultOrderDetail = mResultOrderDetail
                    // An automatic first print uses isReprint false; the header action passes true
                    // for reprints.
                    printTicket(false)

                } catch (e1: JsonSyntaxException) {
                    e1.printStackTrace()
                    // The dialog is attached to whatever activity is on top, since this one may
                    // have been finished by the time the response arrives.
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }

            }

            override fun onFail(errMsg: String) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }

    /**
     *  打印小票
     *  @param isReprint 是否为补打
     */
    private fun printTicket(isReprint: Boolean) {
        PrinterUtil.printTicket(this, resultOrderDetail, isReprint)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any OkGo request carrying this activity as its tag, so its callbacks do not run
        // after the screen is gone.
        OkGo.getInstance().cancelTag(this)
    }
}
