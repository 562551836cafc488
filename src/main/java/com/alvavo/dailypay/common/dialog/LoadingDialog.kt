package com.alvavo.dailypay.common.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 加载中提示框: a spinner above the message, on a dark rounded box. The back key and outside taps
 * do not close it; the caller dismisses it when the work ends.
 */
class LoadingDialog(context: Context, msg: String) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val density = context.resources.displayMetrics.density
        val padding = (20 * density).toInt()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.setPadding(padding, padding, padding, padding)
        layout.background = GradientDrawable().apply {
            setColor(0xCC000000.toInt())
            cornerRadius = 8 * density
        }
        layout.addView(ProgressBar(context))
        val tvMsg = TextView(context)
        tvMsg.text = msg
        tvMsg.setTextColor(Color.WHITE)
        tvMsg.setPadding(0, padding / 2, 0, 0)
        layout.addView(tvMsg)
        setContentView(layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
    }
}
