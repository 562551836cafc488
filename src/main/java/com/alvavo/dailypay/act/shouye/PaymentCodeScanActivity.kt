/*
 * Opens a new payment code by scanning a QR code with the camera. The ZXingView reports back to
 * this activity as its delegate. A scan result goes to checkBind, which posts the scanned text and
 * cashier id to the checkbind endpoint. The reply's state then picks one path: go to
 * AddPaymentCodeActivity, show a reminder dialog, or show a failure dialog that closes the screen.
 * The camera is started in onStart and stopped in onStop; the scanner view is destroyed and
 * pending requests are cancelled in onDestroy.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.view.View
import android.widget.ImageView
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.PermissionUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.personal.EquipmentManagementActivity
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgPaymentCheckBind
import com.alvavo.dailypay.bean.json.ResultPaymentCodeCheck
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.BoPuRemindDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

/**
 * @description: 扫码开通收款码
 */
class PaymentCodeScanActivity : BaseActivity(), QRCodeView.Delegate {

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) { // 这里是通过修改提示文案来展示环境是否过暗的状态
        val zxingView1 = findViewById<ZXingView>(R.id.zxingview1)
        val tipText = zxingView1.scanBoxView.tipText
        val ambientBrightnessTip = "\n环境过暗，请打开闪光灯"
        if (isDark) {
            // The contains check stops the hint being appended again on repeated dark callbacks.
            if (!tipText.contains(ambientBrightnessTip)) {
                zxingView1.scanBoxView.tipText = tipText + ambientBrightnessTip
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Cuts from the hint to the end, e.g. "扫码\n环境过暗，请打开闪光灯" becomes "扫码" once the
                // light is back.
                zxingView1.scanBoxView.tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip))
            }
        }
    }

    override fun onScanQRCodeSuccess(result: String?) {
        // The scanned text is asserted non-null and becomes the qr_code_id sent to the server.
        checkBind(result!!)
    }

    override fun onScanQRCodeOpenCameraError() {
    }

    override fun onStart() {
        super.onStart()
        // The preview and scan box restart each time the screen becomes visible, pairing with
        // stopCamera in onStop.
        findViewById<ZXingView>(R.id.zxingview1).startCamera()
        findViewById<ZXingView>(R.id.zxingview1).startSpotAndShowRect()
    }

    override fun onStop() {
        findViewById<ZXingView>(R.id.zxingview1).stopCamera()// 关闭摄像头预览，并且隐藏扫描框
        super.onStop()
    }

    override fun onDestroy() {
        findViewById<ZXingView>(R.id.zxingview1).onDestroy()// 销毁二维码扫描控件
        super.onDestroy()
        OkGo.getInstance().cancelTag(this)
    }

    override fun initView() {
        setContentView(this, R.layout.activity_paymentcode_scan, null)
        // Makes the status bar transparent with light icons and pads the rl_top_child bar beneath
        // it.
        ImmersionBar.with(this).transparentStatusBar().titleBar(R.id.rl_top_child).statusBarDarkFont(false).init()
        findViewById<ImageView>(R.id.ivBacks).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish();
            }
        })
        // The base header is hidden; ivBacks above serves as the back control on this screen.
        setTitleViewVisiable(View.GONE)
        findViewById<ZXingView>(R.id.zxingview1).setDelegate(this)
        setHeaderTitleText("扫码开通")
        // Granting the camera permission needs no action. Any denial, permanent or not, closes the
        // screen.
        PermissionUtils.permission("CAMERA").callback(object : PermissionUtils.FullCallback {
            override fun onGranted(permissionsGranted: List<String>) {
            }

            override fun onDenied(permissionsDeniedForever: List<String>, permissionsDenied: List<String>) {
                finish()
            }
        })
    }

    /**
     * Every outcome except state "0" ends in a dialog. Except on the reminder's OK button without
     * cashType "6", which toasts instead, each dialog's OK closes this activity.
     */
    private fun checkBind(result: String) {
        showLoading()
        val ArgPaymentCheckBind = ArgPaymentCheckBind()
        ArgPaymentCheckBind.cash_id = UserProperties.getInstance().cashId
        ArgPaymentCheckBind.qr_code_id = result
        OkGoUtils.getInstance().post(this, Gson().toJson(ArgPaymentCheckBind), "api.dailypay.qrcode.checkbind", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                dismissLoading()
                try {
                    val infoBean = Gson().fromJson(serverRetData, ResultPaymentCodeCheck::class.java)
                    // The state is compared as a string with the literal first, so a null state
                    // falls through to the failure branch.
                    if ("0" == infoBean.state) {
                        val intent = Intent(this@PaymentCodeScanActivity, AddPaymentCodeActivity::class.java)
                        // The raw scanned text is handed on as the "result" extra for
                        // AddPaymentCodeActivity to use.
                        intent.putExtra("result", result)
                        startActivity(intent)
                        finish()
                    } else if ("1" == infoBean.state) {
                        showBoPuDialog(infoBean.msg)
                    } else {
                        // Covers every state other than "0" and "1", including a null state, and
                        // shows the server's message.
                        MessageDialog(ActivityUtils.getTopActivity(), "绑定失败", infoBean.msg, object : BaseDialog.OnOkClickListener {
                            override fun onOkClick() {
                                finish()
                            }
                        }).show()
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    // A reply that fails to parse also closes the screen once the dialog is
                    // acknowledged.
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", object : BaseDialog.OnOkClickListener {
                        override fun onOkClick() {
                            finish()
                        }
                    }).show()
                }

            }

            override fun onFail(errMsg: String) {
                dismissLoading()
                // A network or server failure shows its message and closes the screen on OK.
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, object : BaseDialog.OnOkClickListener {
                    override fun onOkClick() {
                        finish()
                    }
                }).show()
            }
        })
    }

    /**
     * Shown when state is "1". On OK, only cashType "6" opens EquipmentManagementActivity; any
     * other type gets a no-permission toast. This screen finishes either way.
     */
    fun showBoPuDialog(msg: String?) {
        BoPuRemindDialog(this, msg, object : BoPuRemindDialog.OnOkClickListener {
            override fun onOkClick() {
                if ("6" == UserProperties.getInstance().cashType) {
                    startActivity(Intent(this@PaymentCodeScanActivity, EquipmentManagementActivity::class.java))
                } else {
                    ToastUtil.showToast("暂无权限")
                }
                finish()
            }
        }).show()
    }
}
