/*
 * Shows one pre-authorization order, fetched from the server by its id, and offers follow-up
 * actions on it. Each onResume calls initData, which posts the id and cashier id, parses the reply
 * into ResultPreOrderDetail and fills the layout according to the order state. The parsed
 * payFuiouTradeNo and amount are kept in fields so the refund and completion buttons wired in
 * initView can pass them on. On POS machines the reply also drives receipt printing. Parse or
 * request failures show a dialog whose OK closes the screen, and onDestroy cancels pending
 * requests.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.MainActivity
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.json.ResultPreOrderDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.PrinterUtil
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.utils.TypeConvert

class PreOrderDetailActivity : BaseActivity() {

    /**
     * Holds the latest parsed reply and is replaced on each successful load.
     */
    var mDataDetail: ResultPreOrderDetail? = null
    /**
     * Stays null until a load succeeds, so tapping refund or complete before that passes a null
     * OrigOrderNo.
     */
    var payFuiouTradeNo: String? = null
    /**
     * Holds orderAmt of the last reply as text, which is forwarded to the completion screen as
     * preAmount.
     */
    var preAmount: String? = null
    /**
     * Survives repeated loads across resumes, so the automatic print in onResponse fires at most
     * once per activity instance.
     */
    private var autoPrinted = false
    override fun initView() {
        setContentView(this, R.layout.activity_pre_order_detail, null)
        setHeaderTitleText("订单详情")

        // Returns to the main screen and finishes this one so it does not stay on the back stack.
        var btnSave = findViewById<Button>(R.id.btnSave)
        btnSave.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        var tvCanclePre = findViewById<TextView>(R.id.tv_cancle_pre)
        tvCanclePre.setOnClickListener {
            // The permission is read from UserProperties at tap time; without it only a toast is
            // shown and nothing is opened.
            if (!UserProperties.getInstance().isRefound) {
                ToastUtil.showToast("暂无退款权限")
            } else {
                val intent =
                    Intent(this@PreOrderDetailActivity, VerifyRefundPasswordActivity::class.java)
                intent.putExtra("OrigOrderNo", payFuiouTradeNo)
                startActivity(intent)
            }
        }

        var tvCompletePre = findViewById<TextView>(R.id.tv_complete_pre)
        tvCompletePre.setOnClickListener {
            // Opens the payment screen in completion mode, where the "Activity" extra names the
            // flow and both other values come from the last successful load.
            var intent = Intent(this, PayMoneyActivity::class.java)
            intent.putExtra("Activity", "ComplitePreActivity")
            intent.putExtra("OrigOrderNo", payFuiouTradeNo)
            intent.putExtra("preAmount", preAmount)
            startActivity(intent)
        }
    }

    /**
     * Loading here rather than once in initView means that returning from the refund or completion
     * screens refetches the order and redraws it in its new state.
     */
    override fun onResume() {
        super.onResume()
        val preOrderId = intent.getStringExtra("PreOrderId")
        initData(preOrderId)
    }

    /**
     * preOrderId is null if the extra is missing, and it is sent as is.
     */
    private fun initData(preOrderId: String?) {
        showLoading()
        var map = HashMap<String, Any?>()
        map["pay_orderno"] = preOrderId
        map["CasherId"] = UserProperties.getInstance().cashId

        // The activity is passed as the first argument, which matches the tag cancelled in
        // onDestroy.
        OkGoUtils.getInstance().post(this@PreOrderDetailActivity, Gson().toJson(map), "api.dailypay.preauthorder.getpreauthorderdetail", object :
            OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                try {
                    // Parsing and every view update below share one try block, so a failure
                    // anywhere, for example a null date string, lands in the catch and closes the
                    // screen.
                    var data = Gson().fromJson(serverRetData, ResultPreOrderDetail::class.java)
                    mDataDetail = data

                    //打印小票
                    if (Constant.isPOSMachine) {
                        setHeaderMoreText("补打小票")
                        if ("PreAuthScanCode" == intent.getStringExtra("Activity") && !autoPrinted) {
                            // Only when opened from "PreAuthScanCode" is a ticket printed as soon
                            // as the data arrives, passing false; the header reprint button below
                            // passes true. The load repeats on every resume, but this print
                            // happens only once.
                            autoPrinted = true
                            PrinterUtil.printTicketPreAuth(this@PreOrderDetailActivity, data, false)

                        }
                        // The reprint uses the data captured in this reply, and a later load
                        // replaces the listener with fresh data.
                        setOnMoreClickListener(View.OnClickListener { PrinterUtil.printTicketPreAuth(this@PreOrderDetailActivity, data, true) })
                    }

                    //赋值原单号
                    payFuiouTradeNo = data.payFuiouTradeNo
                    preAmount = data.orderAmt.toString()
                    // 预授权单状态 1=已预授权  2=已撤销 3=已完成
                    when (data.preAuthOrderState) {
                        "1" -> {
                            // In the pre-authorized state the three rows show amount, payment
                            // method and payment time, and the order group is shown instead of the
                            // completion group.
                            findViewById<TextView>(R.id.tv_money_title).text="预收金额"
                            findViewById<TextView>(R.id.tv_pay_type_title).text="支付方式"
                            findViewById<TextView>(R.id.tv_pay_time_title).text="预收时间"
                            findViewById<TextView>(R.id.tv_money).text=data.orderAmt.toString()
                            findViewById<TextView>(R.id.tv_pay_type).text=TypeConvert.getPayType(data.preAuthPayMethod)
                            // The timestamp is trimmed so that "T" becomes a space and everything
                            // from the first "." is dropped, so a value ending in "T10:20:30.123"
                            // displays as "10:20:30" after a space.
                            findViewById<TextView>(R.id.tv_pay_time).text=data.payDateTime.replace("T", " ").split(".")[0]

                            findViewById<ConstraintLayout>(R.id.cl_order_group).visibility = View.VISIBLE
                            findViewById<ConstraintLayout>(R.id.cl_order_complete_group).visibility = View.GONE

                            findViewById<TextView>(R.id.tv_state_title).text="预收款成功"
                            findViewById<TextView>(R.id.tv_order_state).text="预收款"
                            findViewById<TextView>(R.id.tv_order_num).text=data.payOutTradeNo
                            findViewById<TextView>(R.id.tv_three_order_num).text=data.transactionId
                            // The third-party number is labelled as WeChat when preAuthPayMethod
                            // is "1", and as Alipay for any other value.
                            findViewById<TextView>(R.id.tv_three_order_num_title).text=if ("1" == data.preAuthPayMethod){
                                "微信单号"
                            }else{
                                "支付宝单号"
                            }

                            //判断,是扫码后跳转过来的 还是从订单列表跳转过来的
                            if ("PreAuthScanCode" == intent.getStringExtra("Activity")) {
                                //隐藏底部按钮
                                findViewById<Button>(R.id.btnSave).visibility = View.VISIBLE
                                // When opened after scanning, only the save button appears; when
                                // opened from elsewhere, the refund/complete bar appears instead.
                                findViewById<LinearLayout>(R.id.ll_pre_bottom).visibility = View.GONE
                            } else {
                                findViewById<Button>(R.id.btnSave).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.ll_pre_bottom).visibility = View.VISIBLE
                            }
                        }
                        "2" -> {
                            findViewById<TextView>(R.id.tv_money).text=data.orderAmt.toString()
                            findViewById<TextView>(R.id.tv_money_title).text="撤销金额"
                            // In the revoked and completed states the pay-type and pay-time rows
                            // are relabelled here and later filled with the pre-auth time and
                            // merchant order number by the shared block below.
                            findViewById<TextView>(R.id.tv_pay_type_title).text="撤销时间"
                            findViewById<TextView>(R.id.tv_pay_time_title).text="商户单号"
                            findViewById<TextView>(R.id.tv_state_title).text="已撤销"
                            findViewById<TextView>(R.id.tv_order_state).text="已撤销"
                        }
                        "3" -> {
                            findViewById<TextView>(R.id.tv_money).text=data.finishAmt.toString()
                            findViewById<TextView>(R.id.tv_money_title).text="完成金额"
                            findViewById<TextView>(R.id.tv_pay_type_title).text="完成时间"
                            findViewById<TextView>(R.id.tv_pay_time_title).text="商户单号"
                            findViewById<TextView>(R.id.tv_order_state).text="已完成"

                            // Full completion applies when finishAmt equals orderAmt, for example
                            // 100 pre-authorized and 100 finished; finishing 60 of 100 takes the
                            // partial branch.
                            if (data.orderAmt == data.finishAmt) {
                                //预收原额完成
                                findViewById<TextView>(R.id.tv_state_title).text="已完成"
                                findViewById<TextView>(R.id.tv_complite_remind).visibility=View.VISIBLE
                                findViewById<View>(R.id.view_10).visibility=View.GONE
                            } else {
                                //部分完成
                                findViewById<TextView>(R.id.tv_state_title).text="已完成 (部分金额)"
                            }
                        }
                    }
                    //赋值通用的部分
                    if ("2" == data.preAuthOrderState || "3" == data.preAuthOrderState) {
                        // Runs after the when and overwrites rows for states "2" and "3"; any
                        // other state value has no branch, so those rows and groups stay as laid
                        // out.
                        findViewById<TextView>(R.id.tv_pay_type).text = data.preAuthDateTime.replace("T", " ").split(".")[0]
                        findViewById<TextView>(R.id.tv_pay_time).text = data.preAuthOutTradeNo

                        // The action bar is hidden because a revoked or completed order offers no
                        // refund or completion from here.
                        findViewById<LinearLayout>(R.id.ll_pre_bottom).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.cl_order_group).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.cl_order_complete_group).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_pre_money).text = data.orderAmt.toString()
                        findViewById<TextView>(R.id.tv_pre_time).text = data.preAuthDateTime.replace("T", " ").split(".")[0]
                        findViewById<TextView>(R.id.tv_pay_type_bottom).text = TypeConvert.getPayType(data.preAuthPayMethod)
                        findViewById<TextView>(R.id.tv_raw_order_num).text = data.payOutTradeNo
                    }
                    findViewById<TextView>(R.id.tv_store_name).text = data.storeName
                    // Displayed as the cashier name and id joined by a slash.
                    findViewById<TextView>(R.id.tv_cash_name).text = data.cashName + "/" + data.cashId
                    findViewById<TextView>(R.id.tv_device_name).text = TypeConvert.getClientType(data.clientType)
                    findViewById<TextView>(R.id.tv_payment_account).text = data.buyerId
                    // An empty or null note hides the remark row entirely.
                    if (TextUtils.isEmpty(data.note)) {
                        findViewById<TextView>(R.id.tv_order_remark).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tv_order_remark).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_order_remark).text = data.note
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    // The dialog is attached to whatever activity is on top, and its OK finishes
                    // this screen.
                    MessageDialog(
                        ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败",
                        object : BaseDialog.OnOkClickListener {
                            override fun onOkClick() {
                                finish()
                            }
                        }).show()
                }
            }

            // On request failure the server message is shown, and OK closes the screen just as a
            // parse failure does.
            override fun onFail(errMsg: String?) {
                dismissLoading()
                MessageDialog(
                    ActivityUtils.getTopActivity(), "提示", errMsg,
                    object : BaseDialog.OnOkClickListener {
                        override fun onOkClick() {
                            finish()
                        }
                    }).show()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels requests tagged with this activity so a late reply does not update the views of
        // a destroyed screen.
        OkGo.getInstance().cancelTag(this@PreOrderDetailActivity)
    }
}
