/*
 * Wraps a PopupWindow that only PopupWindowBuilder can make, since the constructor is private. The
 * builder collects the content view, the size and the dismiss listener, and create() applies them
 * all to a new PopupWindow. The wrapper then exposes only showing the popup below an anchor and
 * closing it.
 */
package com.alvavo.dailypay.common.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * Drop-down popup built with PopupWindowBuilder. It is focusable, so a tap outside or the back
 * key closes it, and the dismiss listener runs however it is closed.
 */
class CustomPopWindow private constructor(private val popupWindow: PopupWindow) {

    fun showAsDropDown(anchor: View) {
        popupWindow.showAsDropDown(anchor)
    }

    fun dissmiss() {
        popupWindow.dismiss()
    }

    class PopupWindowBuilder(private val context: Context) {
        private var contentView: View? = null
        /**
         * Both sizes default to WRAP_CONTENT, so the popup fits its content unless size()
         * overrides them.
         */
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT
        private var onDismissListener: PopupWindow.OnDismissListener? = null

        fun setView(view: View): PopupWindowBuilder {
            contentView = view
            return this
        }

        fun size(width: Int, height: Int): PopupWindowBuilder {
            this.width = width
            this.height = height
            return this
        }

        fun setOnDissmissListener(listener: PopupWindow.OnDismissListener): PopupWindowBuilder {
            onDismissListener = listener
            return this
        }

        fun create(): CustomPopWindow {
            val popupWindow = PopupWindow(context)
            // Without setView the content view stays null, and showAsDropDown then has nothing to
            // show.
            popupWindow.contentView = contentView
            popupWindow.width = width
            popupWindow.height = height
            popupWindow.isFocusable = true
            // A background drawable, here a transparent one, is what lets outside touches dismiss
            // the window on older API levels.
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popupWindow.isOutsideTouchable = true
            popupWindow.setOnDismissListener(onDismissListener)
            return CustomPopWindow(popupWindow)
        }
    }
}
