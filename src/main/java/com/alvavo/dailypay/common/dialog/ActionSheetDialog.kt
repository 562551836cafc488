/*
 * Wraps a plain Dialog so that the caller's view shows as a full-width, white sheet pinned to the
 * bottom of the screen. The init block sets up the window once, and show and dismiss do nothing if
 * the dialog is already in that state.
 */
package com.alvavo.dailypay.common.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

/**
 * 仿ios的actionSheetDialog
 */
class ActionSheetDialog(context: Context, contentView: View,
                        cancelable: Boolean, otoCancelable: Boolean) {
    private val mDialog: Dialog = Dialog(context)
    fun dismiss() {
        if (mDialog.isShowing) {
            mDialog.dismiss()
        }
    }

    fun show() {
        if (!mDialog.isShowing) {
            mDialog.show()
        }
    }

    init {
        mDialog.setContentView(contentView)
        mDialog.setCancelable(cancelable)
        mDialog.setCanceledOnTouchOutside(otoCancelable)
        // The !! throws if the dialog has no window. Decor padding and the horizontal margin are
        // set to zero so that the MATCH_PARENT width reaches both screen edges.
        val window = mDialog.window!!
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.horizontalMargin = 0f
        window.attributes = lp
        window.decorView.setBackgroundColor(context.resources
                .getColor(android.R.color.white))
        window.setGravity(Gravity.BOTTOM)
    }
}
