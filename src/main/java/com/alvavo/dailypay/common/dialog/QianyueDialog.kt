/*
 * Shows a fixed, title-less dialog from the qianyue_dialog layout, centred at 80% of the screen
 * width, whose confirm button only closes it.
 */
package com.alvavo.dailypay.common.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button

import com.alvavo.dailypay.R

public class QianyueDialog (mContext: Context) : Dialog(mContext) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.qianyue_dialog)
        var window = this.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)

        //设置属性
        var lp: WindowManager.LayoutParams? = null
        if (window != null) {
            lp = window.attributes
        }
        // The context must be an Activity for this cast. The width then comes out as 0.8 of the
        // display width, so 720 px gives 576 px.
        val m = (mContext as Activity).windowManager
        val d = m.defaultDisplay //为获取屏幕宽、高
        if (lp != null) {
            lp!!.width = (d.width * 0.8).toInt() //宽度设置为屏幕的0.8
        }
        if (window != null) {
            window.attributes = lp
        }

        // Confirming reports nothing to the caller; it only dismisses.
        this.findViewById<Button>(R.id.btnConfirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })
    }
}
