/*
 * Scans a coupon or count-card code with the camera, checks it against the server and opens the
 * matching detail screen. initView reads the cardType extra, makes this activity the delegate of
 * the ZXingView scanner and offers a button to type the code by hand instead. onScanQRCodeSuccess
 * sends a scanned string to getSecondCardValid when cardType is "1" and to getCouponValid
 * otherwise. The caller's money extra is passed on unchanged to the coupon request and to each
 * next screen. The camera opens and closes with onStart and onStop, while spotting restarts in
 * onResume and two seconds after each failed check.
 */
package com.alvavo.dailypay.act.coupon

import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import cn.bingoogolapple.qrcode.core.BarcodeType
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.BoseWebActivity
import com.alvavo.dailypay.bean.json.ArgSecondCard
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.NoFastClickUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import java.util.Calendar

/**
 * 付款立减 手动输入金额 扫优惠劵码使用
 */
/**
 * 优惠券核销
 */
class ScanCouponActivity : BaseActivity(), QRCodeView.Delegate {
    /**
     * Copied from the launching intent in initView; "1" selects the count-card check, and any
     * other value, null included, selects the coupon check.
     */
    private var cardType: String?=null
    override fun initView() {
        cardType=intent.getStringExtra("cardType")
        setContentView(this, R.layout.activity_scan_coupon, null);

        ImmersionBar.with(this).transparentStatusBar().titleBar(R.id.rl_top_child).statusBarDarkFont(false).init()
        setTitleViewVisiable(View.GONE)
        // Registers this activity for scan callbacks, accepts every barcode type rather than QR
        // codes alone, and starts spotting with the scan frame drawn; the camera itself is opened
        // in onStart.
        findViewById<ZXingView>(R.id.zxingview).setDelegate(this)
        findViewById<ZXingView>(R.id.zxingview).changeToScanQRCodeStyle()
        findViewById<ZXingView>(R.id.zxingview).setType(BarcodeType.ALL, null)
        findViewById<ZXingView>(R.id.zxingview).startSpotAndShowRect()
        findViewById<ImageView>(R.id.ivBackSao).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })
        findViewById<Button>(R.id.bt_input).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                // NoFastClickUtils keeps a quick double tap from opening the manual-entry screen
                // twice; the money and cardType extras are forwarded to it unchanged.
                if (NoFastClickUtils.isAllowClick()){
                    val intent=Intent(this@ScanCouponActivity,InputCoupnNumActivity::class.java)
                    intent.putExtra("money",this@ScanCouponActivity.intent.getStringExtra("money"))
                    intent.putExtra("cardType",cardType)
                    startActivity(intent)
                }
            }
        })
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    override fun onScanQRCodeSuccess(result: String) {
        if (cardType.equals("1",ignoreCase = false)){
            getSecondCardValid(result)
        }else {
            getCouponValid(result)
        }
    }

    override fun onScanQRCodeOpenCameraError() {

    }

    //优惠券核销
    private fun getCouponValid(qrCode: String) {
        // The request body is a JSON map of merchant id, the scanned code as VoucherId and the
        // caller's money extra as OrderAmount.
        val params = HashMap<String, String?>()
        params.put("UserId", UserProperties.getInstance().merchantId)
        params.put("VoucherId",qrCode)
        params.put("OrderAmount",intent.getStringExtra("money"))
        val jsonStrResult = Gson().toJson(params)
        OkGoUtils.getInstance().postNoGateWay(
            this,
            jsonStrResult,
            "/api/voucherrecord/checkconsume",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    // Only the exact body "true" counts as success and opens the used-coupon
                    // detail with the code and amount; any other body does nothing here.
                    if ("true"==serverRetData){
                        val intent=Intent(this@ScanCouponActivity,UsedCouponDetailActivity::class.java)
                        intent.putExtra("couponNum",qrCode)
                        intent.putExtra("money",this@ScanCouponActivity.intent.getStringExtra("money"))
                        startActivity(intent)
                    }}

                override fun onFail(errMsg: String?) {
                    ToastUtil.showToast("  $errMsg")
                    // Spotting restarts only after a two-second delay, which leaves the error
                    // toast visible before the next scan can fire.
                    Handler().postDelayed(Runnable { findViewById<ZXingView>(R.id.zxingview).startSpotAndShowRect() }, 2000)
                }
            })


    }

    //次卡核销
    private fun getSecondCardValid(qrCode: String) {
        // The count-card lookup is a GET request with the merchant id and the scanned code
        // appended to the query string as they are.
        val url =
            "https://api.shop.example/api/secondcard/getcard?userId=" + UserProperties.getInstance().merchantId + "&cardNo=${qrCode}"
                OkGoUtils.getInstance().getNoGateWay(this, url, object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                // A null body and a parsed card with an empty or missing cardNo are both treated
                // as a missing card, with the same toast and the same delayed restart.
                if (serverRetData==null){
                    ToastUtil.showToast("次卡不存在")
                    Handler().postDelayed(Runnable { findViewById<ZXingView>(R.id.zxingview).startSpotAndShowRect() }, 2000)
                     return
                }
                val card=Gson().fromJson(serverRetData,ArgSecondCard::class.java)
                if (card?.cardNo.isNullOrEmpty()){
                    ToastUtil.showToast("次卡不存在")
                    Handler().postDelayed(Runnable { findViewById<ZXingView>(R.id.zxingview).startSpotAndShowRect() }, 2000)
                    return
                }
                val intent=Intent(this@ScanCouponActivity,BoseWebActivity::class.java)
                val merchantId=UserProperties.getInstance().merchantId
                val cashId=UserProperties.getInstance().cashId
                val cashType = UserProperties.getInstance().cashType
                val agentId = this@ScanCouponActivity.getString(R.string.agentId)
                val calendar=Calendar.getInstance()
                // The web page gets the merchant, cash and agent ids in the query, a
                // current-millisecond t value that makes each URL different, and the card number
                // inside the hash route after '#'.
                val url="https://h5.shop.example" + "/?isApp=1&merchantid=" +
                        merchantId +
                        "&cashid=" +
                        cashId +
                        "&cashtype=" + cashType + "&agentid=${agentId}&t=${calendar.timeInMillis}"+"#/CouponWriteOffDetail?cardType=1&cardNo=${card?.cardNo}"
                intent.putExtra("url",url)
                intent.putExtra("title","卡券详情")
                startActivity(intent)
            }

            override fun onFail(errMsg: String?) {
                ToastUtil.showToast("  $errMsg")
                Handler().postDelayed(Runnable { findViewById<ZXingView>(R.id.zxingview).startSpotAndShowRect() }, 2000)
            }
        })
    }


    /**
     * startCamera here pairs with stopCamera in onStop; onDestroy then releases the scanner view
     * before the activity goes away.
     */
    override fun onStart() {
        super.onStart()
        findViewById<ZXingView>(R.id.zxingview).startCamera()
    }

    override fun onResume() {
        super.onResume()
        // Spotting restarts on each resume, so coming back from a detail or manual-entry screen
        // starts scanning again.
        findViewById<ZXingView>(R.id.zxingview).startSpotAndShowRect()
    }

    override fun onStop() {
        findViewById<ZXingView>(R.id.zxingview).stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        findViewById<ZXingView>(R.id.zxingview).onDestroy()
        super.onDestroy()
    }
}
