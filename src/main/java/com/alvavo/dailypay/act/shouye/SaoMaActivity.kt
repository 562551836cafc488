/*
 * A camera scanning screen that reads one barcode or QR code and acts on it according to the
 * "Activity" intent extra: refunding a card order on a POS terminal, opening a pre-authorization
 * order, making a pre-authorization scan payment, or taking a normal or member-card barcode
 * payment. initView copies the intent extras into fields and sets up the labels and scanner, then
 * onScanQRCodeSuccess sends the result to one request method. Each request method posts JSON
 * through OkGoUtils, then either opens a result screen and finishes or shows a dialog. The refund
 * path chains two requests and then hands off to a terminal SDK, to an external app whose answer
 * arrives in onActivityResult, or to a PosUtil service bound in onStart that reports through
 * callSuccess.
 */
package com.alvavo.dailypay.act.shouye

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast

import cn.bingoogolapple.qrcode.core.BarcodeType
import cn.bingoogolapple.qrcode.core.QRCodeView

import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.SuccessActivity
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.json.ArgOrderDetail
import com.alvavo.dailypay.bean.json.ArgPosPayPreCreate
import com.alvavo.dailypay.bean.json.ArgScanQRCode
import com.alvavo.dailypay.bean.json.ResultMemberCardDetail
import com.alvavo.dailypay.bean.json.ResultOrderDetail
import com.alvavo.dailypay.bean.json.ResultPosPrePayCreate
import com.alvavo.dailypay.bean.json.ResultPrePay
import com.alvavo.dailypay.bean.json.ResultScanQRCode
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.DigitUtil
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.utils.TypeConvert
import com.alvavo.dailypay.utils.sxfpos.bean.TransData
import com.alvavo.dailypay.utils.sxfpos.utils.PosUtil
import com.yeahka.shouyintong.sdk.action.SwipeCardRefund
import com.yeahka.shouyintong.sdk.api.SytFactory

import kotlinx.android.synthetic.main.activity_saoma.*

import java.math.BigDecimal
import java.text.SimpleDateFormat

class SaoMaActivity : BaseActivity(), QRCodeView.Delegate {

    private var payMoney: String ?= null
    private var discountMoney: String ?= null
    /**
     * Forwarded unchanged as extendParams in scanQRCode.
     */
    private var ref: String ?= null
    /**
     * Sent as goods_desc in prePay and as remark in scanQRCode, and passed on to
     * MemberPayFailActivity.
     */
    private var remark: String ?= null
    /**
     * Caller name that selects the mode in both initView and onScanQRCodeSuccess. Any value other
     * than the three known names, including null, means payment mode.
     */
    private var activity: String?=null
    //闪光灯状态
    private var isFlashOn=false

    /**
     * Reads all intent extras before the when block, because the labels it sets depend on payMoney
     * and discountMoney.
     */
    override fun initView() {
        setContentView(this,R.layout.activity_saoma,null)
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .titleBar(R.id.rl_top_child)
                .statusBarDarkFont(false)   //状态栏字体为亮色
                .init()
        setTitleViewVisiable(View.GONE)
        ivBackSao.setOnClickListener {
            finish()
        }
        // Hidden by default. Only refund mode shows the manual-input link.
        tv_handinput.visibility=View.GONE
        payMoney = intent.getStringExtra("paymoney")
        discountMoney= intent.getStringExtra("discountmoney")
        ref = intent.getStringExtra("extendparams")
        this.remark = intent.getStringExtra("remark")
        activity = intent.getStringExtra("Activity")

        when (activity) {
            "POSRefundActivity" -> {
                tv_title.text="扫码退款"
                tv_money.text = "请扫描条形码完成退款"
                tv_money.setTextColor(Color.parseColor("#B3FFFFFF"))
                tv_handinput.visibility=View.VISIBLE
                // The manual-input screen receives the same mode name, so it knows it is serving a
                // refund.
                tv_handinput.setOnClickListener {
                    val intent=Intent(this@SaoMaActivity, RefundInputActivity::class.java)
                    intent.putExtra("Activity", activity)
                    startActivity(intent)
                }
            }
            "ScanPreOrderActivity" -> {
                tv_money.text = "请扫描订单条码"
                tv_title.text="扫码查询订单"
                tv_money.setTextColor(Color.parseColor("#B3FFFFFF"))
            }
            "ScanPreActivity" -> {
                tv_money.text = "请扫描付款码完成收款"
                tv_money.setTextColor(Color.parseColor("#B3FFFFFF"))
            }
            else -> {
                // Member-card payment still shows the amount and adds a hint to scan the member
                // code. Its white text colour is set only in the non-member branch.
                if(intent.getBooleanExtra("isMemberCard",false)){//会员卡支付
                    tv_title.text="储值卡支付"
                    tv_membercard_remind.text="请扫描会员码"
                    tv_membercard_remind.visibility= View.VISIBLE
                    tv_money.text = "收款 ${TypeConvert.todoublelite(payMoney!!.toDouble())} 元"
                }else{
                    tv_money.text = "收款 ${TypeConvert.todoublelite(payMoney!!.toDouble())} 元"
                    tv_money.setTextColor(Color.parseColor("#FFFFFF"))
                }
                // The discount is appended only when it is non-blank and above zero. With "0" or
                // "" the label stays at just the charge amount.
                if(!discountMoney.isNullOrBlank()){
                    if(discountMoney!!.toDouble()>0){
                        tv_money.text="${tv_money.text}，优惠 ${TypeConvert.todoublelite(discountMoney!!.toDouble())} 元"
                    }
                }
            }
        }

        // Toggles the torch and keeps the button text in step with isFlashOn, so the next tap does
        // the opposite.
        btnFlashlight.setOnClickListener{
            isFlashOn=!isFlashOn
            if(isFlashOn){
                zxingview.openFlashlight()
                btnFlashlight.text="关闭闪光灯"
            }else{
                zxingview.closeFlashlight()
                btnFlashlight.text="开启闪光灯"
            }

        }
        // The delegate must be set before spotting starts, or decoded results would not reach
        // onScanQRCodeSuccess.
        zxingview.setDelegate(this)

        zxingview.changeToScanQRCodeStyle()
        // BarcodeType.ALL with null hints accepts every supported format, so both QR codes and
        // one-dimensional barcodes work.
        zxingview.setType(BarcodeType.ALL, null)
        zxingview.startSpotAndShowRect()
    }

    /**
     * Receives the answer from the external refund app started with request code 1501 in
     * posOrderRefund.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without extras is ignored entirely, even RESULT_OK, and the screen stays open.
        if (data == null || data.extras == null) {
            return
        }
        if (requestCode == 1501) {

            when (resultCode) {
                Activity.RESULT_OK -> {
                    ToastUtil.showToast("SPAY刷卡退款成功")
                    finish()
                }
                // On cancel the screen stays open and shows the reason only if one was supplied.
                // Result codes other than OK and CANCELED are ignored.
                Activity.RESULT_CANCELED -> {
                    val reason = data.extras!!.getString("reason")
                    if (reason != null) {
                        Toast.makeText(this, reason, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Accepts only numeric codes longer than ten characters. For example, "12345678901" (11
     * digits) passes and "1234567890" is rejected. Rejection shows a dialog whose OK closes the
     * screen rather than re-arming the scanner.
     */
    private fun searchDetail(result: String) {
        if (!DigitUtil.isNumeric(result) || result.length <= 10) {
            MessageDialog(ActivityUtils.getTopActivity(), "", "请扫描正确的订单号", object : BaseDialog.OnOkClickListener {
                override fun onOkClick() {
                    finish()
                }

            }).show()
            return
        }
        val intent = Intent(this, PreOrderDetailActivity::class.java)
        intent.putExtra("PreOrderId", result)
        startActivity(intent)
        finish()
    }

    /**
     * Pre-authorization scan payment, posted by method name through post rather than by path
     * through postNoGateWay.
     */
    private fun prePay(result: String) {
        showLoading()
        val code = ArgScanQRCode()
        code.auth_code = result
        code.cash_id = UserProperties.getInstance().cashId
        // Converts yuan to whole cents with rounding. For example, "12.34" gives 1233.999… and
        // rounds to 1234, and "0.1" gives 10.
        code.order_amt = Math.round((payMoney!!.toDouble()) * 100).toInt().toString()
        code.goods_desc = remark
        OkGoUtils.getInstance().post(this, Gson().toJson(code), "api.dailypay.preauthorder.preauthscancode", object : OnResponseListener() {
            override fun onResponse(ServerRetData:String) {
                dismissLoading()
                try {
                    val pay = Gson().fromJson(ServerRetData, ResultPrePay::class.java)
                    // "000000" is the only result code treated as success. Its pay_orderno opens
                    // the order detail screen in PreAuthScanCode mode.
                    if ("000000" == pay.result_code) {
                        val intent = Intent(this@SaoMaActivity, PreOrderDetailActivity::class.java)
                        intent.putExtra("PreOrderId", pay.pay_orderno)
                        intent.putExtra("Activity", "PreAuthScanCode")
                        startActivity(intent)
                        finish()
                    } else {
                        // A server-side refusal, a parse error and a network failure all end the
                        // same way: a dialog whose OK closes this screen.
                        MessageDialog(ActivityUtils.getTopActivity(), "提示", pay.result_msg, object : BaseDialog.OnOkClickListener {
                            override fun onOkClick() {
                                finish()
                            }
                        }).show()
                    }

                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(),"提示", "解析Json字符串失败", object : BaseDialog.OnOkClickListener {
                        override fun onOkClick() {
                            finish()
                        }
                    }).show()
                }
            }

            override fun onFail(ErrMsg: String) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "提示", ErrMsg, object : BaseDialog.OnOkClickListener {
                    override fun onOkClick() {
                        finish()
                    }
                }).show()
            }
        })
    }

    /**
     * Barcode payment, also used by memberPay, which passes the card number as result together
     * with the card details. A null memcardBean means a plain payment.
     */
    fun scanQRCode(result: String, memcardBean: ResultMemberCardDetail?=null) {
        showLoading()
        val code = ArgScanQRCode()
        code.auth_code = result
        code.cash_id = UserProperties.getInstance().cashId
        code.client = 1
        code.remark = remark
        // total_fee goes out in yuan exactly as received. Unlike prePay, no conversion to cents
        // happens here.
        code.total_fee = payMoney
        code.extendParams=ref

        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(code), "/api/pay/barcodepay", object : OnResponseListener() {
            override fun onResponse(ServerRetData:String) {
                dismissLoading()
                try {
                    val code = Gson().fromJson(ServerRetData, ResultScanQRCode::class.java)
                    // Any response that parses is routed to a success screen. memcardBean alone
                    // decides which one.
                    if (memcardBean==null) {
                        val intent = Intent(this@SaoMaActivity, SuccessActivity::class.java)
                        intent.putExtra("OutTradeNo", code.out_trade_no)
                        intent.putExtra("MerchantId", UserProperties.getInstance().merchantId)
                        intent.putExtra("OrderType", code.pay_type)
                        intent.putExtra("PayTime", code.pay_time)
                        intent.putExtra("ActivityType", "SaoMaActivity")
                        startActivity(intent)
                        finish()
                    } else{//会员卡支付成功页面
                        val intent=Intent(this@SaoMaActivity, MemberPaySuccesActivity::class.java)
                        intent.putExtra("PayTime", code.pay_time)
                        intent.putExtra("PayMoney", payMoney)
                        intent.putExtra("Balance", TypeConvert.todoublelite(memcardBean.balance-payMoney!!.toDouble()))
                        intent.putExtra("OutTradeNo", code.out_trade_no)
                        intent.putExtra("CardId",memcardBean.memberCardNo)
                        // memberType 1 picks one label and every other value picks the other.
                        intent.putExtra("MemberType","${if(memcardBean.memberType==1) "支付宝" else "微信"}储值卡")
                        startActivity(intent)
                        finish()
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(),"提示", "解析Json字符串失败", object : BaseDialog.OnOkClickListener {
                        override fun onOkClick() {
                            finish()
                        }
                    }).show()
                }
            }

            override fun onFail(ErrMsg:String) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "提示", ErrMsg, object : BaseDialog.OnOkClickListener {
                    override fun onOkClick() {
                        finish()
                    }
                }).show()
            }
        })

    }

    /**
     * Refund in two requests: first the order detail, then a pre-created refund order whose
     * orderno becomes the device-side order id. Loading stays visible across the first response
     * until a check fails or the second response arrives.
     */
    private fun posOrderRefund(result: String) {
        showLoading()
        val detail = ArgOrderDetail()
        // The scanned code is sent both as out_trade_no and as merchant_no, with order type "3".
        detail.order_type = "3"
        detail.out_trade_no = result
        detail.merchant_no = result
        detail.merchant_id = UserProperties.getInstance().merchantId
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(detail), "/api/bankorderv2/getdetail", object : OnResponseListener() {
            override fun onResponse(ServerRetData:String) {
                try {
                    val detail = Gson().fromJson(ServerRetData, ResultOrderDetail::class.java)
                    // Refuses when the refundable amount is below the requested amount. For
                    // example, can_refund_fee 10.00 against payMoney 12.00 shows a toast and
                    // re-arms the scanner after one second.
                    if (detail.can_refund_fee?.toFloat()!! < payMoney?.toFloat()!!) {
                        dismissLoading()
                        ToastUtil.showToast("该订单可退金额不足")
                        // The one-second delay lets the toast appear before spotting resumes, so
                        // the same code isn't read again at once.
                        Handler().postDelayed({
                            zxingview.startSpotAndShowRect()
                        }, 1000)
                        return
                    }
                    val create = ArgPosPayPreCreate()
                    create.cash_id = UserProperties.getInstance().cashId
                    create.CSN = UserProperties.getInstance().csn
                    create.device_id = getDeviceId_2()
                    create.total_amount = payMoney
                    // paytype "T" and the device identifiers tie the pre-created order to this
                    // terminal. device_type is added only on LANDI builds.
                    create.paytype = "T"
                    if(Constant.isLANDI){
                        create.device_type="landi"
                    }

                    OkGoUtils.getInstance().postNoGateWay(this@SaoMaActivity, Gson().toJson(create), "/api/bank/pospayprecreate", object : OnResponseListener() {
                        override fun onResponse(ServerRetData:String) {
                            dismissLoading()
                            val create = Gson().fromJson(ServerRetData, ResultPosPrePayCreate::class.java)
                            // Device hand-off happens only when Constant.isLANDI is set. Otherwise
                            // the response simply closes the screen.
                            if(Constant.isLANDI){
                                if(UserProperties.getInstance().posBankId == Constant.bankId_Leshua){
                                    val api = SytFactory.createSytIml(this@SaoMaActivity)
                                    val req = SwipeCardRefund.Req()
                                    req.oriOrderId = detail.out_trade_no
                                    // Converts to cents with rounding and falls back to 0 when
                                    // payMoney is null. For example, "12.5" gives 1250.
                                    req.amount = if (payMoney == null) 0 else Math.round(payMoney!!.toDouble() * 100).toInt()
                                    req.customOrderId = create.orderno

                                    // If sendReq fails, the user sees a dialog and the scanner is
                                    // re-armed. If it succeeds, there is no return, so control
                                    // passes the later bank checks and reaches finish.
                                    if (!api.sendReq(req)) {
                                        MessageDialog(ActivityUtils.getTopActivity(), "提示", "刷卡退货交易异常", null).show()
                                        Handler().postDelayed({
                                            zxingview.startSpotAndShowRect()
                                        }, 1000)
                                        return
                                    }
                                }
                                if(UserProperties.getInstance().posBankId == Constant.bankId_Sxf){
                                    // The bankId_Sxf branch requires the service that was bound in
                                    // onStart. Missing app, order card data or batch number each
                                    // produce a toast and a return, leaving the scanner screen
                                    // open without re-arming it.
                                    if(!sxfPosUtil!!.isAppInstalled()){
                                        ToastUtil.showToast("请先安装随行付收单应用")
                                        return
                                    }
                                    if(detail.cardData==null){
                                        ToastUtil.showToast("订单数据批次号不存在，请联系运营")
                                        return
                                    }
                                    if(detail.cardData!!.batchNo.isNullOrEmpty()){
                                        ToastUtil.showToast("订单数据批次号不存在，请联系运营")
                                        return
                                    }
                                    val data= TransData()
                                    data.packageName=packageName
                                    data.industryId="93374907"
                                    data.productId="70015135"
                                    data.tradeKind="revoke"
                                    data.revokeType="revoke_card_refund"
                                    data.batchNumber=detail.cardData!!.batchNo
                                    data.voucherNumber=detail.cardData!!.serialNo
                                    data.orderId=create.orderno
                                    // pay_time must be in the "yyyy-MM-dd HH:mm:ss" pattern. Only
                                    // its date part is kept, reformatted as "yyyyMMdd". A
                                    // different pattern makes parse throw.
                                    val parse= SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(detail.pay_time!!)
                                    data.dateTime=SimpleDateFormat("yyyyMMdd").format(parse)
                                    // The amount goes out as a Float string in yuan. For example,
                                    // "12" becomes "12.0" and "12.5" stays "12.5".
                                    data.amount="${payMoney?.toFloat()}"
                                    val requestInfo=Gson().toJson(data)
                                    Log.i("随行付退款",requestInfo)
                                    // The outcome arrives later in callSuccess, which is the only
                                    // place this branch finishes the screen.
                                    sxfPosUtil!!.doTrans(requestInfo,callSuccess)
                                    return
                                }
                                if(UserProperties.getInstance().posBankId == Constant.bankId_Shengpay){
                                    // BigDecimal keeps the yuan-to-cents conversion exact. toInt
                                    // drops any fraction of a cent, so "12.345" gives 1234.
                                    var amount = BigDecimal(payMoney).multiply(BigDecimal(100)).toInt()
                                    //金额补零
                                    var AA = StringBuilder(amount.toString())
                                    val len = AA.length
                                    // 自动补零
                                    for (i in 0 until 12 - len) {
                                        AA.insert(0, "0")
                                    }
                                    val intent = Intent()
                                    // Launches the external payment app's activity by explicit
                                    // component. Its answer comes back to onActivityResult under
                                    // request code 1501.
                                    intent.component = ComponentName("com.shengpay.smartpos.shengpaysdk", "com.shengpay.smartpos.shengpaysdk.activity.MainActivity")
                                    intent.putExtra("appId", this@SaoMaActivity.packageName)//APPid
                                    intent.putExtra("appIdB", "CARD_REFUND")
                                    intent.putExtra("transName", "2") //交易类型
                                    intent.putExtra("amount", AA.toString()) //交易金额
                                    intent.putExtra("orderNoSFT",create.orderno)//外部系统单号
                                    startActivityForResult(intent, 1501)
                                    return
                                }

                            }
                            // finish runs on a successful pre-create response, on any device
                            // type. The returns above skip it, which leaves the scanner
                            // screen open.
                            finish()
                        }

                        // A pre-create failure shows a dialog with no OK action and re-arms the
                        // scanner, so the refund can be retried.
                        override fun onFail(ErrMsg: String) {
                            dismissLoading()
                            MessageDialog(ActivityUtils.getTopActivity(),"提示", ErrMsg, null).show()
                            Handler().postDelayed({
                                zxingview.startSpotAndShowRect()
                            }, 1000)
                        }
                    })
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    dismissLoading()
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "订单不存在，请核实后重新扫码", null).show()
                    Handler().postDelayed({
                        zxingview.startSpotAndShowRect()
                    }, 1000)
                }
            }

            // A network failure on the detail request shows the message as a toast and resumes
            // scanning.
            override fun onFail(ErrMsg: String) {
                dismissLoading()
                ToastUtil.showToast("  $ErrMsg")
                Handler().postDelayed({
                    zxingview.startSpotAndShowRect()
                }, 1000)
            }
        })
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    /**
     * A null result is ignored. Each of the three named modes handles the code and returns. Every
     * other mode is a payment, and the isMemberCard extra, read again here, picks member-card or
     * plain barcode payment.
     */
    override fun onScanQRCodeSuccess(result: String?) {
        if(result==null){
            return
        }
        when (activity) {
            "POSRefundActivity" -> {
                posOrderRefund(result)
                return
            }
            "ScanPreOrderActivity" -> {
                searchDetail(result)
                return
            }
            "ScanPreActivity" -> {
                prePay(result)
                return
            }
        }
        if(intent.getBooleanExtra("isMemberCard",false)){//会员卡支付
            memberPay(result)
        }else{
            scanQRCode(result)
        }
    }

    /**
     * 储值卡支付
     */
    private fun memberPay(result: String) {
        // Looks up the member card from the cashier id and the scanned code, then compares its
        // balance with payMoney.
        showLoading()
        val map=HashMap<String,String>()
        map["CashId"]=UserProperties.getInstance().cashId
        map["AuthCode"]=result
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(map), "/api/memberstore/search", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                dismissLoading()
                val detail = Gson().fromJson(serverRetData, ResultMemberCardDetail::class.java)
                // Equal counts as enough. For example, balance 12.5 with payMoney "12.5" proceeds.
                // The charge then uses the card number, not the scanned code, as auth_code.
                if (detail.balance >= payMoney!!.toDouble()) {
                    scanQRCode(detail.memberCardNo,detail)
                } else {
                    // An insufficient balance opens the failure screen with the card data, amount
                    // and remark, so it has what it needs to continue from there.
                    val intent = Intent(this@SaoMaActivity, MemberPayFailActivity::class.java)
                    intent.putExtra("Balance",detail.balance.toString())
                    intent.putExtra("CardNo",detail.memberCardNo)
                    intent.putExtra("Name",detail.name)
                    intent.putExtra("paymoney", payMoney)
                    intent.putExtra("remark", this@SaoMaActivity.remark)
                    startActivity(intent)
                    finish()
                }
            }

            // A lookup failure shows a toast and resumes scanning after one second.
            override fun onFail(ErrMsg: String) {
                dismissLoading()
                ToastUtil.showToast("error:$ErrMsg")
                Handler().postDelayed({
                    zxingview.startSpotAndShowRect()
                }, 1000)
            }
        })
    }

    override fun onScanQRCodeOpenCameraError() {

    }

    /**
     * Restarts the camera and spotting each time the screen becomes visible, so scanning resumes
     * on returning from another screen.
     */
    override fun onStart() {
        super.onStart()
        zxingview.startCamera()
        zxingview.startSpotAndShowRect()

        // PosUtil is created once with the application context and then reused. The service is
        // bound again on every start, but only for the bankId_Sxf bank.
        if(UserProperties.getInstance().posBankId==Constant.bankId_Sxf) {
            if (sxfPosUtil == null) {
                sxfPosUtil = PosUtil(applicationContext)
            }
            sxfPosUtil!!.bindService()
        }
    }

    override fun onStop() {
        // The camera is released before super.onStop so it isn't held while the screen is hidden.
        zxingview.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        zxingview.onDestroy()
        super.onDestroy()
        // Cancels the OkGo requests tagged with this activity, so their callbacks don't act on a
        // destroyed screen.
        OkGo.getInstance().cancelTag(this)
    }

    /**
     * Set only in onStart for the bankId_Sxf bank. posOrderRefund dereferences it with !! in that
     * same branch.
     */
    internal var sxfPosUtil: PosUtil? = null
    /**
     * Only transCode 100 closes the screen. Codes 101 to 104 and any other code just show a toast,
     * and exceptions inside the callback are caught and printed.
     */
    internal var callSuccess: PosUtil.CallSuccess = object : PosUtil.CallSuccess {
        override fun Success(data: TransData) {
            try {
                Log.d("CallSuccess", "在这里接收服务端返回的数据："+data)
                when (data.transCode) {
                    100 -> {
                        ToastUtil.showToast("SXF刷卡退款成功("+data.transCode+")")
                        finish()
                        Log.d("交易成功:",data.toString())
                    }
                    101 -> run { ToastUtil.showToast("SXF刷卡交易取消(" + data.transCode + ")") }
                    102 -> run { ToastUtil.showToast("SXF刷卡交易失败：" + data.transMsg + "(" + data.transCode + ")") }
                    103 -> run { ToastUtil.showToast("SXF刷卡连接服务失败(" + data.transCode + ")") }
                    104 -> run { ToastUtil.showToast("SXF刷卡交易待确认(" + data.transCode + ")") }
                    else -> run { ToastUtil.showToast("SXF刷卡未知(" + data.transCode + ")") }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
