/*
 * Hosts a camera barcode scanner that returns the decoded text to its caller and closes. initView
 * configures zxingview, and the camera follows the activity lifecycle: it opens in onStart,
 * recognition restarts in onResume, it stops in onStop and is released in onDestroy. The library
 * reports results through the Delegate methods.
 */
package com.alvavo.dailypay.act

import android.content.Intent
import android.view.View
import cn.bingoogolapple.qrcode.core.BarcodeType
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.gyf.immersionbar.ImmersionBar
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import kotlinx.android.synthetic.main.activity_scan.*

/**
 * 智慧扫码页
 */
class ScanActivity : BaseActivity(), QRCodeView.Delegate {

    override fun initView() {
        setContentView(this, R.layout.activity_scan, null)

        ImmersionBar.with(this).transparentStatusBar().titleBar(R.id.rl_top_child)
            .statusBarDarkFont(false).init()

        setTitleViewVisiable(View.GONE)
        zxingview.setDelegate(this)
        zxingview.changeToScanQRCodeStyle()
        // Accepts all barcode types, not only QR codes, with no extra hints passed.
        zxingview.setType(BarcodeType.ALL, null)
        zxingview.startSpotAndShowRect()

        ivBackSao.setOnClickListener {
            finish()
        }
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {}

    override fun onScanQRCodeOpenCameraError() {}

    override fun onScanQRCodeSuccess(result: String) {
        val data = Intent()
        data.putExtra("result", result) //将二维码内容加入跳转中
        // Callers read the text from the "result" extra under result code 10001; finishing right
        // away ends scanning after a successful read.
        setResult(10001, data)
        finish()
    }

    override fun onStart() {
        super.onStart()
        zxingview.startCamera() // 打开摄像头开始预览，但是并未开始识别
    }

    override fun onResume() {
        super.onResume()
        zxingview.startSpotAndShowRect()// 显示扫描框，并且开始识别
    }

    override fun onStop() {
        zxingview.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        zxingview.onDestroy()// 销毁二维码扫描控件
        super.onDestroy()
    }
}
