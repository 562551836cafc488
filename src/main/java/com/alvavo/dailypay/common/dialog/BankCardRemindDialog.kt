/*
 * Shows a centred confirmation dialog with no title bar and a transparent window background, sized
 * to 80% of the display width. The constructor fills in the title, message and button text. An
 * empty title or message hides that view, and the single button closes the dialog before calling
 * the optional listener.
 */
package com.alvavo.dailypay.common.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.alvavo.dailypay.R

class BankCardRemindDialog(mContext: Context, title: String, content: String, confrim: String, onOkClickListener: OnOkClickListener?) : Dialog(mContext) {
    interface OnOkClickListener {
        fun onOkClick()
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.bankcard_remind_dialog)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
        val m = window?.attributes
        // The context must be an Activity, because any other context fails this cast in the
        // constructor.
        val d = (mContext as Activity).windowManager
        val display = d.defaultDisplay
        if (m != null) {
            // For example, a display 1080 px wide gives 1080 × 0.8 = 864 px.
            m.width = (display.width * 0.8).toInt()
        } // 宽度为屏幕的0.8
        window?.attributes = m
        // 把相关组件取出，对它们的属性进行相应的设置
        if (!TextUtils.isEmpty(title)) {
            val tvTitle: TextView = findViewById(R.id.tvTitle)
            tvTitle.text = title
        } else {
            val tvTitle: TextView = findViewById(R.id.tvTitle)
            tvTitle.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(content)) {
            val tvContent: TextView = findViewById(R.id.tvContent)
            tvContent.text = content
        } else {
            val tvContent: TextView = findViewById(R.id.tvContent)
            tvContent.visibility = View.GONE
        }
        // An empty label keeps whatever text the layout gives the button.
        if (!TextUtils.isEmpty(confrim)) {
            val confirmView: Button = findViewById(R.id.btnConfirm)
            confirmView.text = confrim
        }
        val btnOk: Button = findViewById(R.id.btnConfirm)
        btnOk.setOnClickListener {
            // The dialog is dismissed first, so the listener runs after the dialog has started
            // closing.
            dismiss()
            onOkClickListener?.onOkClick()
        }
    }
}
