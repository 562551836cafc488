/*
 * Shows a centered reminder dialog with a close icon and a confirm button, set up entirely in the
 * init block from the constructor arguments. The close icon only dismisses, while the confirm
 * button dismisses and then always calls the required listener.
 */
package com.alvavo.dailypay.common.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import com.alvavo.dailypay.R
import kotlinx.android.synthetic.main.bopu_dialog.*

/**
 * 带关闭按钮的提醒弹框
 */
class BoPuRemindDialog(mContext: Context, content: String?, onOkClickListener: OnOkClickListener) :
Dialog(mContext) {


    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.bopu_dialog)
        window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        window?.setGravity(Gravity.CENTER)//设置显示在中间
        val lp = window?.attributes
        // mContext must be an Activity, or this cast throws.
        val d = (mContext as Activity).windowManager.defaultDisplay
        // Width is 70% of the display, truncated, so a 1080-pixel-wide display gives 756.
        lp?.width = (d.width * 0.7).toInt()
        window?.attributes = lp

        iv_close.setOnClickListener { dismiss() }
        // TextUtils.isEmpty treats null and an empty string alike and hides the content view for
        // both.
        if (!TextUtils.isEmpty(content)) {
            tvContent.text = content
        } else {
            tvContent.visibility = View.GONE
        }
        btnConfirm.setOnClickListener {
            dismiss()
            onOkClickListener.onOkClick()
        }

    }

    interface OnOkClickListener {
        /**
         * 确定按钮被点击了
         */
        fun onOkClick()
    }


}
