package com.alvavo.dailypay.common.Listener

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * Touch listener that reports a double tap: two presses within the system double-tap timeout.
 * It does not consume the touch, so the view's own handling still runs.
 */
class OnDoubleClickListener(private val callback: DoubleClickCallback) : View.OnTouchListener {

    private var lastDownTime = 0L

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (lastDownTime != 0L && event.eventTime - lastDownTime <= ViewConfiguration.getDoubleTapTimeout()) {
                // A third quick press starts a new pair instead of firing again.
                lastDownTime = 0L
                callback.onDoubleClick()
            } else {
                lastDownTime = event.eventTime
            }
        }
        return false
    }

    interface DoubleClickCallback {
        fun onDoubleClick()
    }
}
