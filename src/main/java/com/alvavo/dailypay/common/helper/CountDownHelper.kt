/*
 * Turns a TextView into a countdown button: start() disables it and runs a CountDownTimer built in
 * init, with max and interval given in seconds. Each tick shows the remaining seconds on a gray
 * background. When time runs out, the view is re-enabled and shows tip, or a fixed fallback text
 * if tip is empty, and the optional OnFinishListener is called. stop() restores the text and
 * enabled state early and cancels the timer without calling the listener.
 */
package com.alvavo.dailypay.common.helper

import android.os.CountDownTimer
import android.view.Gravity
import android.widget.TextView
import com.blankj.utilcode.util.ObjectUtils
import com.alvavo.dailypay.R

class CountDownHelper(private val textView: TextView, max: Int, interval: Int, tip: String?) {
    private val countDownTimer: CountDownTimer
    private val tip: String? = tip
    private var listener: OnFinishListener? = null

    constructor(button: TextView, max: Int, interval: Int) : this(button, max, interval, null) {}

    fun start() {
        textView.isEnabled = false
        countDownTimer.start()
    }

    fun stop() {
        textView.isEnabled = true
        if (!ObjectUtils.isEmpty(tip)) {
            textView.text = tip
        } else {
            textView.text = "重新获取"
        }
        countDownTimer.cancel()
    }

    interface OnFinishListener {
        fun finish()
    }

    fun setOnFinishListener(listener: OnFinishListener) {
        this.listener = listener
    }

    init {
        // "tip" here is the constructor parameter, not the property
        countDownTimer = object : CountDownTimer(max * 1000.toLong(), interval * 1000.toLong() - 10) {
            override fun onTick(time: Long) {
                // Adding 15 ms rounds a slightly early remaining time up to the whole second, e.g.
                // 59990 ms gives (59990 + 15) / 1000 = 60, shown as "60s".
                val i = ((time + 15) / 1000).toInt()
                textView.text = "${i}s"
                textView.setBackgroundResource(R.drawable.rectangle_empty_gray)
                textView.gravity = Gravity.CENTER
            }

            override fun onFinish() {
                textView.gravity = Gravity.CENTER
                textView.setBackgroundResource(R.drawable.guide_skip)
                textView.isEnabled = true
                if (!ObjectUtils.isEmpty(tip)) {
                    textView.text = tip
                } else {
                    textView.text = "重新获取"
                }
                if (listener != null) {
                    listener!!.finish()
                }
            }
        }
    }
}
