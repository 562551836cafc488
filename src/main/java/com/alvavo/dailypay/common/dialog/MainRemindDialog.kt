/*
 * Shows a reminder dialog whose main content is an image loaded from a URL. The window has no
 * title, a transparent background and centered placement. A tap on the image closes the dialog and
 * calls the optional listener, and a tap on the second image view only closes it.
 */
package com.alvavo.dailypay.common.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.widget.ImageView
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.alvavo.dailypay.R

class MainRemindDialog constructor(mContext: Context,imgUrl: String,onOkClickListener: OnOkClickListener?) : Dialog(mContext) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.main_remind_dialog)
        window?.run {
            // ColorDrawable(0) is fully transparent, so only the layout's own views are visible.
            setBackgroundDrawable(ColorDrawable(0))
        }
        window?.run {
            setGravity(Gravity.CENTER)
        }
        // Tapping outside does nothing, so the dialog can only be closed through the two click
        // handlers below.
        setCanceledOnTouchOutside(false)

        // The 10dp corner radius is converted to pixels. If the URL fails to load, the paper2
        // drawable is shown instead.
        Glide.with(mContext)
            .load(imgUrl)
            .transform(RoundedCorners(ConvertUtils.dp2px(10f)))
            .error(R.drawable.paper2)
            .into(findViewById<ImageView>(R.id.iv_main_bg))


        // The dialog is dismissed before the listener runs. When the listener is null, the tap
        // only closes the dialog.
        findViewById<ImageView>(R.id.iv_main_bg).setOnClickListener {
            dismiss()
            onOkClickListener?.onOkClick()
        }


        findViewById<ImageView>(R.id.iv_main_bg_btn).setOnClickListener { dismiss() }
    }

    interface OnOkClickListener {
        fun onOkClick()
    }
}
