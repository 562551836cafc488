/*
 * Shows a promotional poster and lets the user save it to the gallery. initData fetches the poster
 * for the current merchant id, decodes the poster string into a bitmap for im_bg and keeps the
 * string in downloadbg. The download button passes downloadbg to downloadImage, which decodes it
 * again on an IO thread and saves it on the main thread.
 */
package com.alvavo.dailypay.act.member

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultDownloadBean
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.ImageUtil
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_downlogo.*

class MmeberLogoDownloadAct : BaseActivity() {

    // Holds the poster string from the last successful response. It stays null until then, and in
    // that case downloadImage only shows a toast.
    var downloadbg: String? = null

    override fun initView() {
        setContentView(this, R.layout.act_downlogo, null)
        setHeaderTitleText("推广海报")
        initData()
        bt_download_qrcodebg.setOnClickListener {
            downloadImage(downloadbg, "推广海报")
        }
    }

    @SuppressLint("CheckResult")
    private fun downloadImage(imageUrl: String?, name: String?) {
        // This covers a tap before the fetch has finished, and a reply whose poster is empty.
        if (imageUrl.isNullOrEmpty()) {
            ToastUtil.showToast("下载地址为空")
            return
        }
        showLoading()
        // Decode on an IO thread; save (it shows a toast) and hide the loading view on the main thread
        Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<String> ->
            val bitmap = ImageUtil.stringtoBitmap(imageUrl)
            // The save is posted to the main thread. The empty onNext only signals that the work
            // is done, so the subscriber can dismiss the loading view.
            runOnUiThread { ImageUtil.saveImageToGallerys(this@MmeberLogoDownloadAct, bitmap, name!!) }
            emitter.onNext("")
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                dismissLoading()
            }
    }

    private fun initData() {
        showLoading()

        val url =
            "https://api-service.example/api/membercard/generateposter?userId=" + UserProperties.getInstance().merchantId

        OkGoUtils().getNoGateWay(
            this@MmeberLogoDownloadAct,
            url,
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    val bean = Gson().fromJson(serverRetData, ResultDownloadBean::class.java)

                    downloadbg = bean.poster

                    im_bg.setImageBitmap(ImageUtil.stringtoBitmap(bean.poster))
                    dismissLoading()
                }

                override fun onFail(errMsg: String?) {
                    dismissLoading()
                    ToastUtil.showToast(errMsg)
                }
            })
    }
}
