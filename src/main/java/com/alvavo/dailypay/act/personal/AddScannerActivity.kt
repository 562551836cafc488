/*
 * Scans a code with the camera view and turns it into a device code that is passed to
 * AddDagonflyActivity. Each successful scan is routed by its text: a payment QR link is sent to
 * the server to look up the device SN, and any other text is parsed as ResultScannerCode JSON.
 * Both routes end in gotoNextAct, which starts the next screen and closes this one. A bad scan or
 * a failed lookup shows a toast and also closes this screen.
 */
package com.alvavo.dailypay.act.personal

import android.content.Intent
import android.view.View

import cn.bingoogolapple.qrcode.core.BarcodeType
import cn.bingoogolapple.qrcode.core.QRCodeView

import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultGetQRCode
import com.alvavo.dailypay.bean.json.ResultScannerCode
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_add_scanner.*

import java.util.HashMap

class AddScannerActivity : BaseActivity(),QRCodeView.Delegate {

    override fun initView() {
        setContentView(this, R.layout.activity_add_scanner, null)
        ImmersionBar.with(this).transparentStatusBar().titleBar(R.id.rl_top_child).statusBarDarkFont(false).init()
        setTitleViewVisiable(View.GONE)

        zxingview.setDelegate(this)
        zxingview.changeToScanQRCodeStyle()
        zxingview.setType(BarcodeType.ALL, null) // 可选参数去指定识别的二维码格式和一维码格式
        zxingview.startSpotAndShowRect()

        ivBackSao.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun onScanQRCodeSuccess(result: String?) {
        // A null result is ignored, so nothing happens and the scanner stays on screen.
        val sn = result ?: return

        try {
            // Texts containing the payment QR host need a server lookup; the try only covers
            // sending that request, since its reply arrives later in the listener.
            if (sn.contains("http://qrpay.example")) {
                getSNCodeByQRCode(sn)
            } else {
                //获取到的是二维码
                val scanner = Gson().fromJson<ResultScannerCode>(sn, ResultScannerCode::class.java)
                // Gson returns null for empty input, so scanner.content would then throw and land
                // in the catch below, as malformed JSON does.
                gotoNextAct(scanner.content, scanner.qrType, "")
            }
        } catch (e: Exception) {
            ToastUtil.showToast("请扫描正确的二维码")
            finish()
        }

    }

    /**
     * The JSON route passes an empty qrcode; finish() keeps the scanner off the back stack.
     */
    private fun gotoNextAct(code: String?, type: String?, qrcode: String?) {
        val intent = Intent(this, AddDagonflyActivity::class.java)
        intent.putExtra("result_code", code)
        intent.putExtra("qrcode", qrcode)
        intent.putExtra("type", type)
        startActivity(intent)
        finish()
    }

    //通过二维码获取设备SN码
    private fun getSNCodeByQRCode(qrCode: String) {
        val parameter = HashMap<String, String>()
        parameter["qrCode"] = qrCode

        OkGoUtils.getInstance().postNoGateWay(this@AddScannerActivity, Gson().toJson(parameter), "/api/Bank/GetSNCodeByQRCode", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                val bean = Gson().fromJson<ResultGetQRCode>(serverRetData, ResultGetQRCode::class.java)
                // A null parse leaves the screen open with no message.
                if (bean != null) {
                    // The server's snCode and qrCode go on with the fixed type "9".
                    gotoNextAct(bean.snCode, "9", bean.qrCode)
                }
            }

            override fun onFail(errMsg: String) {
                ToastUtil.showToast("  " + errMsg)
                finish()
            }
        })
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    /**
     * The preview starts in onStart but recognition only in onResume; onStop closes the camera so
     * it is not held while the activity is hidden.
     */
    override fun onStart() {
        super.onStart()
        zxingview.startCamera() // 打开后置摄像头开始预览，但是并未开始识别
    }

    override fun onResume() {
        super.onResume()
        zxingview.startSpotAndShowRect() // 显示扫描框，并开始识别
    }

    override fun onStop() {
        zxingview.stopCamera() // 关闭摄像头预览，并且隐藏扫描框
        super.onStop()
    }

    override fun onDestroy() {
        zxingview.onDestroy() // 销毁二维码扫描控件
        super.onDestroy()
    }

    override fun onScanQRCodeOpenCameraError() {

    }
}
