/*
 * Shows a full-width dialog at the bottom of the screen that fetches URLs for the current merchant
 * and lets the user pick one to pass to Clipboard. The init block lays out the window, wires the
 * cancel button and then starts the request. The ll_wx and ll_ali rows only get click handlers
 * once the response arrives and is parsed, so before that, or after a failure, tapping them does
 * nothing.
 */
package com.alvavo.dailypay.common.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.ResultCopyUrl
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.Clipboard
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import kotlinx.android.synthetic.main.copyurl_dialog.*

/**
 *@包名: com.alvavo.dailypay.common.dialog
 *@类描述：复制链接弹框
 */
class CopyUrlDialog(mContext : Context) : Dialog(mContext) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.copyurl_dialog)
        window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        window?.setGravity(Gravity.BOTTOM)//设置显示在底部
        val lp = window?.attributes
        // This cast also smart-casts mContext to Activity, which is what lets it be passed to
        // getCopyUrl below; a non-Activity context throws here.
        val d = (mContext as Activity).windowManager.defaultDisplay
        lp?.width = d.width

        window?.attributes = lp

        tv_cancle.setOnClickListener {
            this.dismiss()
        }


        getCopyUrl(mContext)
    }

    private fun getCopyUrl(mContext: Activity){
        OkGoUtils.getInstance().getNoGateWay(mContext,
            "https://api.merchant.example/api/membercard/getreceiveurl?userId="+ UserProperties.getInstance().merchantId, object: OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    // Gson maps the response JSON onto ResultCopyUrl, and the handlers below read
                    // its weixinUrl and alipayUrl.
                    val url = Gson().fromJson<ResultCopyUrl>(serverRetData,ResultCopyUrl::class.java)

                    // Each row hands its URL to Clipboard and then closes the dialog.
                    ll_wx.setOnClickListener {
                        Clipboard(mContext,url.weixinUrl)
                        dismiss()
                    }

                    ll_ali.setOnClickListener {
                        Clipboard(mContext,url.alipayUrl)
                        dismiss()
                    }
                }

                // Only shows the error message; the dialog stays open with both rows still
                // unwired.
                override fun onFail(errMsg: String?) {
                    ToastUtil.showToast(errMsg)
                }

            })
    }
}
