/*
 * Scans a QR code or barcode with the camera, posts the scanned text to the order-detail endpoint,
 * and opens either the refund screen or an error result screen, depending on the order's fields
 * and the account's refund permission. The scanner is tied to the activity lifecycle. The camera
 * opens in onStart and closes in onStop, recognition restarts in onResume, and the view is
 * released in onDestroy. A failed lookup restarts recognition after one second. Manual entry is
 * offered through a separate input screen.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.os.Handler
import android.view.View
import cn.bingoogolapple.qrcode.core.BarcodeType
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.blankj.utilcode.util.ObjectUtils
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultOrderDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_scan_refund.*

/**
 * 功能：扫码退款
 */
class RefundScanActivity : BaseActivity(), QRCodeView.Delegate {

    // Starts false, so the first tap opens the flashlight. Only the button changes it, which keeps
    // the torch and the button label in step.
    private var isFlashOn = false

    override fun initView() {
        setContentView(this, R.layout.activity_scan_refund, null)
        ImmersionBar.with(this).transparentStatusBar()
                .titleBar(R.id.rl_top_child).statusBarDarkFont(false).init()
        setTitleViewVisiable(View.GONE)
        zxingview.setDelegate(this)
        zxingview.changeToScanQRCodeStyle()
        zxingview.setType(BarcodeType.ALL, null)//支持全部码
        // Also called in onResume, so recognition restarts whenever the user returns from another
        // screen.
        zxingview.startSpotAndShowRect()
        ivBackSao.setOnClickListener {
            finish()
        }

        tv_input.setOnClickListener {
            startActivity(Intent(this, RefundInputActivity::class.java))
        }

        btn_flashlight.setOnClickListener {//点击开关打开关闭闪光灯
            isFlashOn = !isFlashOn
            if (isFlashOn) {
                zxingview.openFlashlight()
                btn_flashlight.text = "关闭闪光灯"
            } else {
                zxingview.closeFlashlight()
                btn_flashlight.text = "开启闪光灯"
            }
        }
    }

    override fun onScanQRCodeSuccess(result: String) {//扫码成功回调
        // The raw scanned text is passed on without any format check.
        getOrderDetail(result)
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {// 摄像头环境亮度发生变化
    }

    override fun onScanQRCodeOpenCameraError() {//打开相机出错
    }


    //获取订单信息
    private fun getOrderDetail(qrCode: String) {
        val params = HashMap<String, Any>()
        params["out_trade_no"] = qrCode
        params["merchant_no"] = qrCode//扫码结果同时作为两个字段传入
        params["merchant_id"] = UserProperties.getInstance().merchantId

        // The map is serialized to JSON and sent as the request body.
        val json = Gson().toJson(params)
        //请求网络获取订单信息
        OkGoUtils.getInstance().postNoGateWay(this, json, "/api/bankorderv2/getdetail", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                val detail = Gson().fromJson(serverRetData, ResultOrderDetail::class.java)
                //仅状态为10或8的订单可退款
                if ("10" != detail.state && "8" != detail.state) {
                    startToErrAct("订单状态异常")
                } else {
                    if (detail.can_refund_fee!!.toDouble() == 0.0) {
                        startToErrAct("该订单已完成全额退款")
                    } else if (ObjectUtils.equals(detail.payType, "4")) {//判断是否为储值卡账单，是则不退款
                        startToErrAct("该笔为储值卡充值账单，暂不支持退款")
                    } else if (ObjectUtils.equals(detail.tradeType, "4")) {//判断是否为银联刷卡账单，是则不退款
                        startToErrAct("该笔为银联刷卡账单，暂不支持退款")
                    } else if (ObjectUtils.equals(detail.tradeType, "7")) {//判断是否为预授权账单，是则不退款
                        startToErrAct("该笔为预授权账单，暂不支持退款")
                    } else if (!UserProperties.getInstance().isRefound) {
                        startToErrAct("当前账号无退款权限")
                    } else if (ObjectUtils.equals(detail.orderType, "5")) {
                        startToErrAct("暂不支持对会员卡充值的订单进行退款")
                    } else {
                        //跳转到退款页面
                        val intent = Intent(this@RefundScanActivity, RefundActivity::class.java)
                        // The order number and the three amount fields are forwarded exactly as
                        // received in the detail response.
                        intent.putExtra("OutTradeNo", detail.out_trade_no)
                        intent.putExtra("totalFee", detail.total_fee)
                        intent.putExtra("Amount", detail.amount)
                        intent.putExtra("CanRefund", detail.can_refund_fee)
                        startActivity(intent)
                    }
                }
            }

            override fun onFail(errMsg: String) {//获取订单失败
                ToastUtil.showToast("  " + errMsg)
                // Recognition resumes after 1000 ms so the next code can be scanned without
                // leaving the screen.
                Handler().postDelayed({ zxingview.startSpotAndShowRect() }, 1000)
            }
        })
    }


    internal fun startToErrAct(error: String) {
        val intent = Intent(this, RefundResultActivity::class.java)//退款失败
        // A state of 0 tells the result screen to show the failure message passed in errMsg.
        intent.putExtra("state", 0)
        intent.putExtra("errMsg", error)
        startActivity(intent)
    }


    override fun onStart() {
        // The camera opens on every start and closes in onStop, so the preview is reopened after
        // returning from the refund or error screens.
        super.onStart()
        zxingview.startCamera()//打开摄像头开始预览
    }

    override fun onResume() {
        super.onResume()
        zxingview.startSpotAndShowRect()//显示扫描框并开始识别
    }

    override fun onStop() {
        zxingview.stopCamera()//关闭摄像头预览
        super.onStop()
    }

    override fun onDestroy() {
        zxingview.onDestroy()//销毁二维码扫描控件
        super.onDestroy()
    }

}
