package com.alvavo.dailypay.utils

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Watches the window's visible frame to tell when the soft keyboard shows or hides. The height
 * reported is what the keyboard covers of the decor view; a covered part under a quarter of the
 * decor height (the navigation bar) counts as no keyboard.
 */
class KeyBoardHelper(private val activity: Activity) {

    private var onKeyBoardStatusChangeListener: OnKeyBoardStatusChangeListener? = null
    // The keyboard height last reported, 0 while it is closed.
    private var blankHeight = 0

    private val onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val decorView = activity.window.decorView
        val rect = Rect()
        decorView.getWindowVisibleDisplayFrame(rect)
        var newBlankHeight = decorView.height - rect.bottom
        if (newBlankHeight < decorView.height / 4) {
            newBlankHeight = 0
        }
        if (newBlankHeight != blankHeight) {
            if (newBlankHeight > 0) {
                onKeyBoardStatusChangeListener?.OnKeyBoardPop(newBlankHeight)
            } else {
                onKeyBoardStatusChangeListener?.OnKeyBoardClose(blankHeight)
            }
            blankHeight = newBlankHeight
        }
    }

    fun onCreate() {
        activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    fun setOnKeyBoardStatusChangeListener(onKeyBoardStatusChangeListener: OnKeyBoardStatusChangeListener) {
        this.onKeyBoardStatusChangeListener = onKeyBoardStatusChangeListener
    }

    interface OnKeyBoardStatusChangeListener {
        fun OnKeyBoardPop(keyBoardheight: Int)

        fun OnKeyBoardClose(oldKeyBoardheight: Int)
    }
}
