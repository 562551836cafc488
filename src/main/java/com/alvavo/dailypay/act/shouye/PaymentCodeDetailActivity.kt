/*
 * Shows one payment QR code and lets the user save it to the gallery. initView reads the code id
 * from the intent, wires the instructions link and the save button, then calls initData. initData
 * posts the cashier id and code id to the getcode endpoint, keeps the response's `image` string
 * for saving and decodes `image2` into a rounded bitmap for display. Requests tagged with this
 * activity are cancelled when it is destroyed.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.BoseWebActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.json.ArgPaymentCheckBind
import com.alvavo.dailypay.bean.json.ResultGetPaymentCode
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.ImageUtil
import com.alvavo.dailypay.utils.OkGoUtils

/**
 * @description: 收款码详情
 */
class PaymentCodeDetailActivity : BaseActivity() {

    /**
     * Read from the "QrCodeId" intent extra and sent as is, even when null. The save button also
     * uses it as the gallery file name.
     */
    private var QrCodeId: String? = null
    /**
     * Set only by a successful getcode response. Only its second comma-separated segment is
     * decoded when saving.
     */
    private var downloadImageString: String? = null

    override fun initView() {
        setContentView(this, R.layout.activity_paymentcode_detail, null)

        QrCodeId = intent.getStringExtra("QrCodeId")
        setHeaderTitleText("收款码")
        setHeaderMoreText("使用说明")
        setOnMoreClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@PaymentCodeDetailActivity, BoseWebActivity::class.java)
                intent.putExtra(
                    "url",
                    "http://www.vendor.example/html/dailypay/QrCodeUsing/index2.html?ColorType=" + Constant.type
                )
                intent.putExtra("title", "使用说明")

                startActivity(intent)
            }
        })

        // Saving only works after initData has succeeded. Before that, downloadImageString is null;
        // the '!!' below throws and the catch only dismisses the loading.
        findViewById<RelativeLayout>(R.id.save_pwd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showLoading()
                // The thread only posts back to the UI thread, so the decode and gallery write run
                // on the main thread.
                Thread(Runnable {
                    try {
                        runOnUiThread {
                            try {
                                // Splitting on commas and taking index 1 keeps the second segment,
                                // e.g. "head,DATA" gives "DATA". A string with no comma throws
                                // here and is caught below.
                                val imageUtil = ImageUtil.stringtoBitmap(downloadImageString!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]);
                                ImageUtil.saveImageToGallerys(this@PaymentCodeDetailActivity, imageUtil, QrCodeId!!)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } finally {
                                // Because this is in finally, the loading indicator closes whether
                                // the save succeeded or threw.
                                dismissLoading()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }).start()
            }
        })
        initData(QrCodeId)
    }

    private fun initData(QrCodeId: String?) {
        showLoading()
        val ArgPaymentCheckBind = ArgPaymentCheckBind()
        ArgPaymentCheckBind.cash_id = UserProperties.getInstance().cashId
        ArgPaymentCheckBind.qr_code_id = QrCodeId
        OkGoUtils.getInstance().post(this, Gson().toJson(ArgPaymentCheckBind), "api.dailypay.qrcode.getcode", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                // Loading is dismissed before parsing, so it closes even when the JSON is
                // malformed.
                dismissLoading()
                try {
                    val infoBean = Gson().fromJson(serverRetData, ResultGetPaymentCode::class.java)

                    // `image` is kept for saving, while `image2` is decoded for display using the
                    // same second-segment split.
                    downloadImageString = infoBean.image
                    findViewById<ImageView>(R.id.iv_paymentcode).setImageBitmap(
                            ImageUtil.getRoundedCornerBitmap(ImageUtil.stringtoBitmap(infoBean.image2!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                            )!!))
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }

            }

            override fun onFail(errMsg: String) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels OkGo requests tagged with this activity, so their callbacks are dropped after
        // the screen is gone.
        OkGo.getInstance().cancelTag(this)
    }
}
