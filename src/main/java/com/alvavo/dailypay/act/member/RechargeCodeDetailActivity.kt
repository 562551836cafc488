/*
 * Shows a recharge QR code for the current cash id and lets the user save it. initView sets the
 * header, with a 使用说明 action that opens a help page in BoseWebActivity, then initData requests the
 * code. The reply is parsed as ResultGetPaymentCode, and the save listener is attached only after
 * a bitmap has been decoded from it. onDestroy cancels the OkGo requests that are tagged with this
 * activity.
 */
package com.alvavo.dailypay.act.member

import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.BoseWebActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.json.ResultGetPaymentCode
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.ImageUtil
import com.alvavo.dailypay.utils.OkGoUtils
import kotlinx.android.synthetic.main.activity_paymentcode_detail.*

class RechargeCodeDetailActivity : BaseActivity(){
    override fun initView() {
        setContentView(this,R.layout.activity_paymentcode_detail, null)
        tv_tips.text = "可保存至相册，打印并张贴在店内"
        setHeaderTitleText("充值码")
        setHeaderMoreText("使用说明")
        setOnMoreClickListener {
            val intent = Intent(this@RechargeCodeDetailActivity, BoseWebActivity::class.java)
            intent.putExtra("url", "http://www.help-site.example/html/dailypay/QrCodeUsing/rechargeUseExplain.html?ColorType=${Constant.type}")
            intent.putExtra("title", "使用说明")
            startActivity(intent)
        }
        initData()
    }

    private fun initData() {
        showLoading()
        OkGoUtils.getInstance()
            .getNoGateWay(this@RechargeCodeDetailActivity, "https://api-service.example/api/memberstore/getcode?cashId=${UserProperties.getInstance().cashId}",object:OnResponseListener(){
                override fun onResponse(serverRetData: String?) {
                    // Loading is dismissed first, before parsing, so it closes even when the reply
                    // cannot be parsed.
                    dismissLoading()
                    try {
                        val code = Gson().fromJson(
                            serverRetData,
                            ResultGetPaymentCode::class.java
                        )
                        // The image comes as "prefix,base64"; only the part after the comma is decoded
                        val bitmap = ImageUtil.stringtoBitmap(code.imageUrl.split(",")[1])
                        // A null bitmap leaves the image empty and the save button without this
                        // listener, and no message is shown.
                        if (bitmap != null) {
                            iv_paymentcode.setImageBitmap(bitmap)

                            save_pwd.setOnClickListener {
                                showLoading()
                                // The worker thread only posts the save and then dismissLoading to
                                // the UI thread, where they run in that order.
                                Thread {
                                    try {
                                        runOnUiThread {
                                            ImageUtil.saveImageToGallerys(this@RechargeCodeDetailActivity, bitmap, "充值码")
                                            dismissLoading()
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }.start()
                            }
                        }

                    } catch (e: JsonSyntaxException) {
                        // Only JsonSyntaxException is caught here; the failure is reported in a
                        // MessageDialog on ActivityUtils' top activity.
                        e.printStackTrace()
                        MessageDialog(
                            ActivityUtils.getTopActivity(),
                            "提示",
                            "解析Json字符串失败",
                            null
                        ).show()
                    }
                }

                override fun onFail(errMsg: String?) {
                    dismissLoading()
                    // Request errors are shown in a dialog on the top activity, not as a toast.
                    MessageDialog(
                        ActivityUtils.getTopActivity(),
                        "提示",
                        errMsg,
                        null
                    ).show()
                }

            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the OkGo requests tagged with this activity; getNoGateWay receives this activity
        // as its first argument.
        OkGo.getInstance().cancelTag(this@RechargeCodeDetailActivity)
    }
}
