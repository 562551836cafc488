/*
 * Builds a full-screen, focusable popup with camera, pick-photo and cancel buttons, wiring the
 * first two to listeners supplied by the caller. Construction turns clipping off, then inflates
 * and configures the content view, so the popup is ready to show once built. A touch listener on
 * the root view dismisses the popup when a finger lifts above the bottom panel.
 */
package com.alvavo.dailypay.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import com.alvavo.dailypay.R

class PhotoPopupWindow(context: Activity, private val mSelectListener: View.OnClickListener, private val mCaptureListener: View.OnClickListener) : PopupWindow(context) {
    private val mContext: Context = context

    companion object {
        private const val TAG = "PhotoPopupWindow"
    }

    init {
        // Set before init() runs, so the full-screen window may extend past the normal screen
        // bounds.
        this.isClippingEnabled = false
        init()
    }

    private fun init() {
        val mView =
            (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                .let { (it as LayoutInflater).inflate(R.layout.pop_photo_dialog, null) })

        val cameraButton = mView.findViewById<View>(R.id.icon_btn_camera) as Button
        val selectButton = mView.findViewById<View>(R.id.icon_btn_select) as Button
        val cancelButton = mView.findViewById<View>(R.id.icon_btn_cancel) as Button

        selectButton.setOnClickListener(mSelectListener)
        cameraButton.setOnClickListener(mCaptureListener)
        cancelButton.setOnClickListener { dismiss() }

        contentView = mView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT

        // 设置可获取焦点
        isFocusable = true
        // A fully transparent background lets content outside the panel show through.
        setBackgroundDrawable(ColorDrawable(0))
        // 给整个弹窗视图设置OnTouchListener，点击底部弹窗上方区域时关闭
        // 消费所有触摸事件，防止事件穿透
        mView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // Top edge of the ll_pop panel, relative to its parent. With a top of 1200,
                // lifting at y=800 dismisses; lifting at y=1300 does not.
                val height = mView.findViewById<View>(R.id.ll_pop).top
                val y = event.y.toInt()
                if (event.action == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss()
                    }
                }
                // Returning true for every event, including ACTION_DOWN, keeps the gesture here so
                // ACTION_UP arrives.
                return true
            }
        })
    }

}
