/*
 * Lets the user enter a refund amount for an order whose number, amounts, pay type and refundable
 * balance arrive as intent extras, previews the proportional actual refund, and submits it. A
 * non-zero amount enables the save button, which checks the amount against the refundable balance
 * and then takes one of two paths. Pay type "4" goes to the card terminal: posRefund loads the
 * order detail, posRefundStart creates a pre-pay order number, and a terminal SDK chosen by
 * posBankId runs the refund. Its result comes back through callSuccess or through onActivityResult
 * with code 1501. Any other pay type opens a password sheet whose onResult callback posts to
 * /api/pay/refund and opens RefundResultActivity. refundCheck runs when the view is built, and the
 * remark from RemarkActivity is kept in a field until the refund is sent.
 */
package com.alvavo.dailypay.act.shouye

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.json.ArgPosPayPreCreate
import com.alvavo.dailypay.bean.json.ArgRefund
import com.alvavo.dailypay.bean.json.ResultOrderDetail
import com.alvavo.dailypay.bean.json.ResultPosPrePayCreate
import com.alvavo.dailypay.bean.json.ResultRefund
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.EditTextUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.utils.sxfpos.bean.TransData
import com.alvavo.dailypay.utils.sxfpos.utils.PosUtil
import com.alvavo.dailypay.view.PayPasswordView
import com.yeahka.shouyintong.sdk.action.SwipeCardRefund
import com.yeahka.shouyintong.sdk.api.SytFactory
import java.math.BigDecimal
import java.text.SimpleDateFormat

/**
 * Implements both PayPasswordView callbacks. onResult receives the entered password, and ivBack
 * closes the sheet without refunding.
 */
class RefundActivity : BaseActivity(), PayPasswordView.PasswordLitener, PayPasswordView.IvBackLitener {
    /**
     * Shared by every outgoing Intent in this class. Each navigation overwrites it before use.
     */
    private var mIntent: Intent? = null
    private var outTradeNo: String? = null
    private var totalFee: String? = null
    private var amount: String? = null
    private var CanRefund:String? = null
    /**
     * The value "4" selects the card-terminal path on save. Any other value, including null,
     * selects the password path.
     */
    private var payType: String? = null
    /**
     * Created by openPayPasswordDialog. onResult and ivBack dereference it with `!!`, so they rely
     * on the sheet having been opened first.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Filled only when RemarkActivity returns. It stays null otherwise and is sent as-is in the
     * refund request.
     */
    private var remark: String? = null

    /**
     * Created lazily and only on a POS machine whose posBankId is bankId_Sxf. The Sxf branch of
     * posRefundStart dereferences it with `!!`, so it relies on onStart having run under the same
     * conditions.
     */
    var sxfPosUtil: PosUtil? = null
    /**
     * Runs on every start, including returns from other screens. The null check keeps one PosUtil
     * per activity while bindService is called again each time.
     */
    override fun onStart() {
        super.onStart()
        if (Constant.isPOSMachine) {
            if (UserProperties.getInstance().posBankId==Constant.bankId_Sxf){
                if (sxfPosUtil==null){
                    sxfPosUtil= PosUtil(applicationContext)
                }
                sxfPosUtil!!.bindService()
            }
        }
    }

    override fun initView() {
        setContentView(this, R.layout.activity_refund, null)
        setHeaderTitleText("退款")
        setHeaderMoreText("备注")
        setOnMoreClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mIntent = Intent(this@RefundActivity, RemarkActivity::class.java)
                mIntent!!.putExtra("Activity", "RefundActivity")
                // Request code 10 pairs with result code 30 in onActivityResult, which is where
                // the remark is read back.
                startActivityForResult(mIntent, 10)
            }
        })
        // The "MemberRefund" caller hides both real-money rows. The same extra is forwarded to the
        // result screen in refund.
        if (intent.getStringExtra("Activity") == "MemberRefund") {
            val llRealMoney: LinearLayout = findViewById(R.id.ll_real_money)
            llRealMoney.visibility = View.GONE
            val llRealRefund: LinearLayout = findViewById(R.id.ll_real_refund)
            llRealRefund.visibility = View.GONE
        }

        // Every extra may be null. amount and totalFee are later parsed with `!!` in the text
        // watcher, and CanRefund in the click handlers.
        outTradeNo = intent.getStringExtra("OutTradeNo")
        totalFee = intent.getStringExtra("totalFee")
        amount = intent.getStringExtra("Amount")
        payType = intent.getStringExtra("PayType")
        CanRefund = intent.getStringExtra("CanRefund")

        val tvOutTradeNo: TextView =findViewById(R.id.tv_out_trade_no)
        tvOutTradeNo.text = outTradeNo
        val tvCanrefund:TextView = findViewById(R.id.tv_canrefund)
        tvCanrefund.text = ("${CanRefund}元")
        val tvOrderMoney: TextView =findViewById(R.id.tv_order_money)
        tvOrderMoney.text =("${totalFee}元")
        val tvAmount:TextView = findViewById(R.id.tv_amount)
        tvAmount.text = ("${amount}元")

        val btnSave: Button = findViewById(R.id.btnSave)
        // Starts disabled. Only the watcher below enables it, and only for a non-zero amount.
        btnSave.isEnabled = false
        val tvRefundMoney: EditText =findViewById(R.id.tv_refundmoney)
        EditTextUtils.setPriceEditText(tvRefundMoney)
        // Same view id as tvRefundMoney, so the listener lands on the same EditText that was
        // configured above.
        val tvRefundMoney2:EditText = findViewById(R.id.tv_refundmoney)
        tvRefundMoney2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val tvRefundMoney: EditText =findViewById(R.id.tv_refundmoney)

                // Empty text disables save and mirrors the empty text into the actual-refund
                // label. The four literal zero spellings show 0.00 and disable save, and anything
                // else is computed and enables save.
                if (!ObjectUtils.isEmpty(tvRefundMoney.text)) {
                    if (ObjectUtils.equals("0", tvRefundMoney.text.toString()) ||
                        ObjectUtils.equals("0.", tvRefundMoney.text.toString()) ||
                        ObjectUtils.equals("0.0", tvRefundMoney.text.toString()) ||
                        ObjectUtils.equals("0.00", tvRefundMoney.text.toString())
                    ) {
                        val tvRefundActual: TextView =findViewById(R.id.tv_refund_actual)
                        tvRefundActual.text = "0.00元"
                        val btnSave: Button = findViewById(R.id.btnSave)
                        btnSave.isEnabled = false
                    } else {
                        // Actual refund = amount × refund ÷ totalFee. With amount "9.50", totalFee
                        // "10.00" and refund "5.00", the product is 47.5000; dividing by 10.00
                        // gives 4.75. Both intent extras must parse as decimals,
                        // or BigDecimal throws here.
                        val bigDecimalAmount = BigDecimal(amount!!)
                        val bigDecimalTotalFee: BigDecimal = BigDecimal(totalFee!!)
                        val bigDecimalRefundFee: BigDecimal = BigDecimal(tvRefundMoney.text.toString())
                        // Scale 2 with half-up rounding happens in the divide itself. For example,
                        // amount 9.99, refund 3.33 and totalFee 10 give 33.2667 ÷ 10 = 3.32667,
                        // shown as 3.33. A totalFee of zero makes divide throw
                        // ArithmeticException.
                        val bigDecimalRefundActual = bigDecimalAmount
                            .multiply(bigDecimalRefundFee)
                            .divide(bigDecimalTotalFee, 2, BigDecimal.ROUND_HALF_UP)
                        // The quotient already has scale 2, so this setScale leaves the value
                        // unchanged.
                        val scaleDecimal =
                            bigDecimalRefundActual.setScale(2, BigDecimal.ROUND_HALF_UP)
                        val tvRefundActual: TextView =findViewById(R.id.tv_refund_actual)
                        tvRefundActual.text = "${scaleDecimal.toString()}元"
                        val btnSave: Button = findViewById(R.id.btnSave)
                        btnSave.isEnabled = true
                    }
                } else {
                    val tvRefundActual: TextView = findViewById(R.id.tv_refund_actual)
                    tvRefundActual.text = tvRefundMoney.text
                    val btnSave: Button = findViewById(R.id.btnSave)
                    btnSave.isEnabled = false
                }
            }
        })
        val tvRefundAll: TextView =findViewById(R.id.tv_refund_all)
        tvRefundAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val tvrefundmoney: EditText = findViewById(R.id.tv_refundmoney)
                // Setting the text fires the watcher, which computes the actual refund and enables
                // save when CanRefund is non-zero. setSelection puts the cursor after the last
                // character.
                tvrefundmoney.setText(CanRefund)
                tvrefundmoney.setSelection(CanRefund!!.length)
            }
        })

        val tvSave: Button =findViewById(R.id.btnSave)
        tvSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val tvRefundMoney: EditText = this@RefundActivity.findViewById(R.id.tv_refundmoney)
                // Compares as doubles after trimming. With CanRefund "50.00", an entry of "50.01"
                // shows the toast and stops, while "50.00" passes. Save is only enabled for
                // non-empty text, but text that does not parse still throws NumberFormatException
                // here.
                if (tvRefundMoney.text.toString().trim().toDouble() > CanRefund!!.toDouble()) {
                    ToastUtil.showToast("退款金额不能大于可退金额")
                    return
                }
                if (payType == "4") {
                    posRefund()
                } else {
                    openPayPasswordDialog()
                }
            }
        })

        // Runs once the views are wired. A server success does nothing. A failure shows a dialog
        // whose OK button finishes this screen, so the user cannot refund an order the server
        // rejects.
        refundCheck()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The remark branch returns early and uses `intent!!`, so result code 30 for request 10
        // must carry data.
        if (resultCode == 30 && requestCode == 10) {
            remark = intent!!.getStringExtra("remarke")
            return
        }
        // Any result without extras is ignored. For request 1501, RESULT_OK toasts and closes the
        // screen, and RESULT_CANCELED shows the "reason" extra when present. Other result codes
        // leave the screen open with no message.
        if (intent != null && intent.extras != null) {
            val extras = intent.extras
            if (requestCode == 1501) {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        ToastUtil.showToast("SPAY刷卡退款成功")
                        finish()
                    }
                    Activity.RESULT_CANCELED -> run {
                        val failReason = extras!!.getString("reason")
                        if (failReason != null) {
                            Toast.makeText(this, failReason, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh PayPasswordView each time and registers this activity for both callbacks. The
     * new sheet replaces the reference held in bottomSheetDialog.
     */
    private fun openPayPasswordDialog() {
         val payPasswordView = PayPasswordView(this)
        payPasswordView.setPasswordLitener(this)
        payPasswordView.setIvBackLitener(this)
         bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog!!.setContentView(payPasswordView)
        bottomSheetDialog!!.show()
    }

    public override fun onResult(value: String) {
        // The request is started before the sheet is dismissed. Loading is shown by refund itself.
        refund(value)
        bottomSheetDialog!!.dismiss()
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Drops pending OkGo requests tagged with this activity.
        OkGo.getInstance().cancelTag(this)
    }

    public override fun ivBack() {
        bottomSheetDialog!!.dismiss()
    }

    //检查是否可以退款
    private fun refundCheck() {
        Log.i("refund",outTradeNo.toString())
        // Sends only the order number and the logged-in cash id for the pre-check.
        val arg= HashMap<String,Any?>()
        arg["out_trade_no"]=outTradeNo
        arg["login_cash_id"]=UserProperties.getInstance().cashId
        OkGoUtils.getInstance()
            .postNoGateWay(this, Gson().toJson(arg),"/api/bankorderv2/checkrefund", object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                }

                override fun onFail(errMsg: String) {
                    // Shown on whatever activity is on top, while OK finishes this one.
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg,"确定",object: BaseDialog.OnOkClickListener{
                        override fun onOkClick() {
                            finish()
                        }
                    }).show()
                }
            })
    }

    //退款
    private fun refund(password: String) {
        // Paired with dismissLoading in both callbacks below.
        showLoading()
        val arg = ArgRefund()
        arg.cash_id = UserProperties.getInstance().cashId
        arg.client = ("1")
        arg.merchant_no = (UserProperties.getInstance().merchantId)
        arg.out_trade_no = outTradeNo
        val tvRefundMoneyRefund: EditText = this@RefundActivity.findViewById(R.id.tv_refundmoney)
        // Sends the raw text the user typed, not the computed actual-refund value shown on screen.
        arg.refund_fee = tvRefundMoneyRefund.text.toString()
        arg.refund_password = password
        arg.remark = remark
        // On success, the response fields go to RefundResultActivity with state 1 and this screen
        // finishes. Unparsable JSON or a server failure opens the same screen with state 0 and an
        // error message, but leaves this one open so the user can retry.
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(arg), "/api/pay/refund", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                try {
                    val resultRefund: ResultRefund = Gson().fromJson(serverRetData, ResultRefund::class.java)
                    mIntent = Intent(this@RefundActivity, RefundResultActivity::class.java)
                    mIntent!!.putExtra("state", 1)
                    mIntent!!.putExtra("OutTradeNo", resultRefund.out_refund_no)
                    mIntent!!.putExtra("payType", resultRefund.pay_type)
                    mIntent!!.putExtra("RefundTime", resultRefund.refund_time)
                    mIntent!!.putExtra("RefundFee", resultRefund.refund_fee)
                    mIntent!!.putExtra("origin_refund_fee",resultRefund.origin_refund_fee)
                    // Inside the listener, `intent` still resolves to this activity's launch
                    // intent, so the caller's "Activity" extra is passed on.
                    mIntent!!.putExtra("Activity",intent.getStringExtra("Activity"))
                    // Builds the cashier label as "name/id" from the response.
                    mIntent!!.putExtra("cashName", resultRefund.cash_name+"/"+resultRefund.cash_id)
                    startActivity(mIntent)
                    this@RefundActivity.finish()
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    mIntent = Intent(this@RefundActivity, RefundResultActivity::class.java)
                    mIntent!!.putExtra("state", 0)
                    mIntent!!.putExtra("errMsg",e.message)
                    startActivity(mIntent)
                }
                dismissLoading()
            }

            override fun onFail(errMsg: String) {
                dismissLoading()

                mIntent = Intent(this@RefundActivity, RefundResultActivity::class.java)
                mIntent!!.putExtra("state", 0)
                mIntent!!.putExtra("errMsg",errMsg)
                startActivity(mIntent)
            }
        })
    }

    //退款
    private fun posRefund() {
        // The terminal path only runs on LANDI devices. Elsewhere it toasts and stops before any
        // request is made.
        if (!Constant.isLANDI) {
            ToastUtil.showToast("该笔为银联刷卡账单，仅支持联迪POS操作")
            return
        }
        showLoading()
        val arg= HashMap<String, Any?>()
        arg["out_trade_no"]=outTradeNo
        arg["merchant_id"]=UserProperties.getInstance().merchantId
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(arg), "/api/bankorderv2/getdetail", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                dismissLoading()
                // Gson returns null for an empty or "null" body, and that case is reported as a
                // missing order rather than passed on.
                val resultOrderDetail:ResultOrderDetail? = Gson().fromJson(serverRetData, ResultOrderDetail::class.java)
                if(resultOrderDetail==null){
                    ToastUtil.showToast("订单不存在，请核实")
                    return
                }
                posRefundStart(resultOrderDetail!!)
            }

            override fun onFail(errMsg: String) {
                dismissLoading()
                ToastUtil.showToast("  $errMsg")
            }
        })
    }

    /**
     * Re-reads the typed amount, which is used both for the pre-create request and for the
     * terminal amounts below. paytype "T" is fixed, and device_type is only set on LANDI.
     */
    private fun posRefundStart(resultOrderDetail: ResultOrderDetail) {
        val tvRefundMoney: EditText = this@RefundActivity.findViewById(R.id.tv_refundmoney)
        val refundMoney: String = tvRefundMoney.text.toString()
        val tArg = ArgPosPayPreCreate()
        tArg.cash_id = UserProperties.getInstance().cashId
        tArg.CSN = UserProperties.getInstance().csn
        tArg.device_id = getDeviceId_2()
        tArg.total_amount = refundMoney
        tArg.paytype = "T"
        if (Constant.isLANDI) {
            tArg.device_type = "landi"
        }
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(tArg), "/api/bank/pospayprecreate", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                dismissLoading()
                val resultPosPrePayCreate: ResultPosPrePayCreate = Gson().fromJson(
                    serverRetData, ResultPosPrePayCreate::class.java
                )
                // The three bank checks are independent `if`s, not else-if. Only the Sxf and
                // Shengpay branches return, so a Leshua send that succeeds falls through to
                // finish.
                if (Constant.isLANDI) {
                    if (UserProperties.getInstance().posBankId==Constant.bankId_Leshua) {
                        val api = SytFactory.createSytIml(this@RefundActivity)
                        val req = SwipeCardRefund.Req()
                        req.oriOrderId = resultOrderDetail.out_trade_no
                        // Converts to whole cents: "12.34" becomes 1234. toInt drops any digits
                        // beyond two decimals.
                        req.amount = BigDecimal(refundMoney).multiply(BigDecimal(100)).toInt()
                        req.customOrderId = resultPosPrePayCreate.orderno
                        // A refused request shows a dialog and returns, so the screen stays open
                        // for another try.
                        if (!api.sendReq(req)) {
                            MessageDialog(ActivityUtils.getTopActivity(), "提示", "刷卡退货交易异常", null).show()
                            return
                        }
                    }
                    if (UserProperties.getInstance().posBankId==Constant.bankId_Sxf){
                        // Checks the collecting app first. The cardData and batchNo checks then
                        // stop the refund if either is null or empty. serialNo is not checked.
                        if (!sxfPosUtil!!.isAppInstalled) {
                            ToastUtil.showToast("请先安装随行付收单应用")
                            return
                        } else {
                            val cardData = resultOrderDetail.cardData
                            if (cardData == null) {
                                ToastUtil.showToast("订单数据批次号不存在，请联系运营")
                                return
                            } else {
                                val batchNo = cardData.batchNo
                                if (batchNo == null || batchNo.isEmpty()) {
                                    //订单数据批次号不存在
                                    ToastUtil.showToast("订单数据批次号不存在，请联系运营")
                                    return
                                }
                            }
                            //正常执行
                            val transData = TransData()
                            transData.packageName=packageName
                            transData.industryId="93374907"//行业编码
                            transData.productId="70015135" //产品编码
                            transData.tradeKind="revoke" //交易类型  revoke 撤销
                            transData.revokeType = "revoke_card_refund"
                            transData.batchNumber = cardData.batchNo //批次号
                            transData.voucherNumber = cardData.serialNo//凭证号
                            transData.orderId = resultPosPrePayCreate.orderno //交易订单
                            // pay_time must match this pattern and be non-null. A mismatch throws
                            // ParseException, and null throws from `!!`. A matching value is
                            // rewritten as eight digits: year, month, day.
                            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            val date = sdf.parse(resultOrderDetail.pay_time!!)
                            val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
                            transData.dateTime = simpleDateFormat.format(date)
                            // Passes through Float, so "12.50" becomes "12.5" and "10" becomes
                            // "10.0".
                            transData.amount=refundMoney.toFloat().toString()

                            val transDataStr = Gson().toJson(transData)
                            Log.i("随行付退款",transDataStr)
                            // The outcome arrives asynchronously in callSuccess. The return keeps
                            // this screen open until then.
                            sxfPosUtil!!.doTrans(transDataStr,callSuccess)
                            return
                        }
                    }
                    if (UserProperties.getInstance().posBankId==Constant.bankId_Shengpay){
                        // Cents as a string, padded to 12 digits below: "12.34" becomes "1234" and
                        // then "000000001234".
                        val vtoal = BigDecimal(refundMoney).multiply(BigDecimal(100)).toInt().toString()
                        val intent = Intent()
                        // Launches an explicit external component under request code 1501, whose
                        // result is handled in onActivityResult.
                        val cmp = ComponentName("com.shengpay.smartpos.shengpaysdk", "com.shengpay.smartpos.shengpaysdk.activity.MainActivity")
                        intent.component = cmp
                        intent.putExtra("appId", packageName)
                        intent.putExtra("appIdB", "CARD_REFUND")
                        intent.putExtra("transName", "2")
                        val amount = vtoal.padStart(12,'0')
                        intent.putExtra("amount", amount)
                        intent.putExtra("orderNoSFT", resultPosPrePayCreate.orderno)
                        startActivityForResult(intent, 1501)
                        return
                    }
                }

                // Runs after the Leshua branch, and also when none matched. The Sxf and Shengpay
                // branches return first; their results arrive through callSuccess and
                // onActivityResult with request code 1501.
                finish()
            }

            override fun onFail(errMsg: String) {
                dismissLoading()
                // A pre-create failure shows the server message on the top activity and keeps this
                // screen open.
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }

    /**
     * Receives the Sxf terminal result. Code 100 toasts success and finishes the screen. Codes 101
     * to 104 and any other code only toast, leaving the screen open. A null data value throws at
     * `!!`, which the catch below prints.
     */
    var callSuccess=object :PosUtil.CallSuccess{
        override fun Success(data: TransData?) {
            try {
                Log.d("CallSuccess", "在这里接收服务端返回的数据：$data")
                when (data!!.transCode) {
                    100 -> {
                        ToastUtil.showToast("SXF刷卡退款成功(${data.transCode})")
                        finish()
                        Log.d("交易成功:", data.toString())
                    }
                    101 -> {
                        ToastUtil.showToast("SXF刷卡交易取消(${data.transCode})")
                    }
                    102 -> {
                        ToastUtil.showToast("SXF刷卡交易失败：${data.transMsg}(${data.transCode})")
                    }
                    103 -> {
                        ToastUtil.showToast("SXF刷卡连接服务失败(${data.transCode})")
                    }
                    104 -> {
                        ToastUtil.showToast("SXF刷卡交易待确认(${data.transCode})")
                    }
                    else -> {
                        ToastUtil.showToast("SXF刷卡未知(${data.transCode})")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
