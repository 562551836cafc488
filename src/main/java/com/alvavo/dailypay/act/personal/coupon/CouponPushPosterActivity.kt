/*
 * Shows a coupon's promotion poster and lets the merchant save it to the gallery or open a
 * mini-program promotion page for the same coupon. initView reads the template id from the intent,
 * sets up the buttons and calls getData. getData sends the same request body to two endpoints one
 * after the other without waiting. The detail response decides whether the mini-program button
 * stays visible, and the QR-code response fills the poster and enables the save button.
 */
package com.alvavo.dailypay.act.personal.coupon

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.BoseWebActivity
import com.alvavo.dailypay.bean.json.ResultCouponDetail
import com.alvavo.dailypay.bean.json.ResultDownloadBean
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.ImageUtil
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_pushposter.*
import java.util.Calendar

/**
 * 推广海报
 */
class CouponPushPosterActivity : BaseActivity() {

    /**
     * Read from the "TemplateId" extra in initView and used in both the request body and the
     * mini-program page address; it stays null when the extra is missing.
     */
    private var templateId: String? = null// 模板id

    @SuppressLint("CheckResult")
    override fun initView() {
        setContentView(this, R.layout.activity_pushposter, null)
        setHeaderTitleText("推广海报")
        templateId = intent.getStringExtra("TemplateId")

        /**
         * 只有从CouponAddActivity跳转过来时才显示tv_back
         */
        if ("CouponAddActivity" != intent.getStringExtra("Activity")) {
            // A missing "Activity" extra also hides the back button.
            tv_back.visibility = View.GONE
        } else {
            tv_back.visibility = View.VISIBLE
        }
        tv_back.setOnClickListener { finish() }
        tv_miniapp_pub.setOnClickListener {
            val intent = Intent(this, BoseWebActivity::class.java)
            val merchantId = UserProperties.getInstance().merchantId
            val agentid = resources.getString(R.string.agentId)
            val mCalendar = Calendar.getInstance()
            // The current time in milliseconds is appended as t, so every tap builds a different
            // address for the same coupon.
            intent.putExtra("url", "https://h5.example/" + "?isApp=1" + "&merchantid=" + merchantId + "&agentid=" + agentid + "&t=" + mCalendar.timeInMillis + "#/CouponAppPoster?templateId=" + templateId)
            intent.putExtra("title", "小程序推广")
            startActivity(intent)
        }
        getData()
    }

    @SuppressLint("CheckResult")
    private fun getData() {
        showLoading()
        //获取优惠券详情
        val map = HashMap<String, Any?>()
        map["UserId"] = UserProperties.getInstance().merchantId
        map["TemplateId"] = templateId//模板id
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(map), "/api/voucher/get", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                try {
                    val resultCouponDetail = Gson().fromJson(serverRetData, ResultCouponDetail::class.java)
                    // Private coupons hide the mini-program button, and public ones show it.
                    tv_miniapp_pub.visibility = if (!resultCouponDetail.isPrivate) View.VISIBLE else View.GONE
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }

            }

            // Failures of the detail request are ignored, and dismissing the loading indicator is
            // left to the QR-code request.
            override fun onFail(errMsg: String) {}
        })
        //获取二维码
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(map), "/api/voucher/downloadqrcode", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                dismissLoading()
                try {
                    val resultDownloadBean = Gson().fromJson(serverRetData, ResultDownloadBean::class.java)
                    // qrCodeWithBg is a string that ImageUtil.stringtoBitmap turns into the
                    // displayed bitmap; the same string is later passed to downloadImage.
                    iv_poster.setImageBitmap(ImageUtil.stringtoBitmap(resultDownloadBean.qrCodeWithBg))
                    // The save handler is attached only after a successful parse, so before that
                    // tapping save runs no handler from this class.
                    tv_download.setOnClickListener {
                        downloadImage(resultDownloadBean.qrCodeWithBg)
                    }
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

    @SuppressLint("CheckResult")
    internal fun downloadImage(imageUrl: String?) {
        // A null or empty value only shows a toast and never shows loading.
        if (imageUrl.isNullOrEmpty()) {
            ToastUtil.showToast("下载地址为空")
        } else {
            showLoading()
            // Decoding and saving run on the main thread, where the save shows its toast, and
            // loading is dismissed after the save returns.
            Observable.create(ObservableOnSubscribe<String> { emitter ->
                ImageUtil.saveImageToGallerys(this@CouponPushPosterActivity, ImageUtil.stringtoBitmap(imageUrl), "代金券海报")
                // The single emitted value only serves to trigger the subscriber, which hides
                // loading.
                emitter.onNext("")
            }).observeOn(AndroidSchedulers.mainThread()).subscribe { s -> dismissLoading() }
        }
    }
}
