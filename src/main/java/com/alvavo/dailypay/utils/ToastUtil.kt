/*
 * Shows centered toasts built from custom layouts and keeps one shared Toast, so each new message
 * cancels the one still on screen. showToast and showLongToast differ only in duration and use the
 * application context with toast_view_common. ToastView uses the caller's context with the
 * toast_view layout.
 */
package com.alvavo.dailypay.utils

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.DailyPayApplication

object ToastUtil {

    /**
     * Holds the last toast shown by any method here and is replaced on every call.
     */
    var toast: Toast? = null

    /**
     * Toast提示
     */
    fun showToast(str: String?) {
        val view = LayoutInflater.from(DailyPayApplication.context).inflate(R.layout.toast_view_common, null)
        (view.findViewById<View>(R.id.toast_text) as TextView).text = str
        // Cancelling first keeps rapid successive calls from queueing toasts one after another.
        toast?.cancel()
        toast = Toast(DailyPayApplication.context)
        toast!!.setGravity(Gravity.CENTER, 0, 0)
        toast!!.duration = Toast.LENGTH_SHORT
        toast!!.view = view
        toast!!.show()
    }

    fun showLongToast(str: String?) {
        val view = LayoutInflater.from(DailyPayApplication.context).inflate(R.layout.toast_view_common, null)
        (view.findViewById<View>(R.id.toast_text) as TextView).text = str
        toast?.cancel()
        toast = Toast(DailyPayApplication.context)
        toast!!.setGravity(Gravity.CENTER, 0, 0)
        toast!!.duration = Toast.LENGTH_LONG
        toast!!.view = view
        toast!!.show()
    }

    /**
     * 由Context的Toast提示
     *
     * @param context Context
     * @param text    提示信息
     */
    fun ToastView(context: Context, text: String) {
        val view = LayoutInflater.from(context).inflate(R.layout.toast_view, null)
        (view.findViewById<View>(R.id.toast_text) as TextView).text = text
        toast?.cancel()
        toast = Toast(context)
        toast!!.setGravity(Gravity.CENTER, 0, 0)
        toast!!.duration = Toast.LENGTH_SHORT
        toast!!.view = view
        toast!!.show()
    }
}
