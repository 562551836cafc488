/*
 * Builds a reusable prompt dialog with confirm and cancel buttons. Either constructor stores the
 * title, content, button labels, listeners, gravity and width fraction in fields, then calls init.
 * init reads those fields to inflate common_base_dialog, size and place the window, and fill or
 * hide the views. Because init runs inside the constructors, every field it reads must be assigned
 * before the init() call. Both buttons dismiss the dialog first and then notify their optional
 * listener.
 */
package com.alvavo.dailypay.common.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import com.alvavo.dailypay.R
import kotlinx.android.synthetic.main.common_base_dialog.*

/**
 *@类描述：基本的提示框
 */

open class BaseDialog : Dialog {
    // Must be an Activity, because init casts it to reach the window manager.
    private var mContext: Context? = null   //上下文对象
    private var mTitleStr: String? = null //标题字符串
    private var mContentStr: String? = null  //内容字符串
    private var onCancelClickListener: OnCancelClickListener? = null   //取消按钮
    private var onOkClickListener: OnOkClickListener? = null    //确认按钮
    private var btnConfirmText: String? = null // 确认按钮文字
    private var btnCancelText: String? = null

    private var btnConfirmColor: Int? = null
    private var btnCancelColor: Int? = null
    private var dialogGravity: Int = Gravity.CENTER
    // Fraction of the display width the dialog takes; 0.73 on a 1080-pixel-wide display gives 788
    // pixels.
    private var dialogWidthPercent: Float = 0.73f

    private var contentTextStyle: Int? = null

    // Short form with no custom button labels and no cancel listener, so both buttons keep the
    // layout's text and the cancel button only dismisses.
    constructor(
        context: Context,
        title: String?,
        content: String?,
        onOkClickListener: OnOkClickListener? = null,
        gravity: Int = Gravity.CENTER,
        widthPercent: Float = 0.73f
    ) : super(context) {
        mContext = context
        mTitleStr = title
        mContentStr = content
        this.onOkClickListener = onOkClickListener
        this.dialogGravity = gravity
        dialogWidthPercent = widthPercent


        // Called last so init sees the values just assigned.
        init()
    }

    constructor(
        context: Context,
        title: String?,
        content: String?,
        btnConfirmText: String?,
        btnCancelText: String?,
        onOkClickListener: OnOkClickListener?,
        onCancelClickListener: OnCancelClickListener? = null,
        gravity: Int = Gravity.CENTER,
        widthPercent: Float = 0.73f
    ) : super(context) {
        mContext = context
        mTitleStr = title
        mContentStr = content
        this.btnConfirmText = btnConfirmText
        this.btnCancelText = btnCancelText
        this.onOkClickListener = onOkClickListener
        this.onCancelClickListener = onCancelClickListener
        this.dialogGravity = gravity
        dialogWidthPercent = widthPercent

        init()
    }

    override fun show() {
        super.show()
        if (!isShowing) {
            show()
        }
    }

    fun init() {
        // Must run before setContentView, since window features have to be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.common_base_dialog)
        setCanceledOnTouchOutside(false)
        // Fully transparent, so only the layout's own background shows.
        window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        window?.setGravity(dialogGravity)//设置显示位置
        val lp = window?.attributes
        // Throws ClassCastException if the dialog was built with a non-Activity context.
        val d = (mContext as Activity).windowManager.defaultDisplay
        // Truncates toward zero: 1080 × 0.73 = 788.4 becomes 788.
        lp?.width = (d.width * dialogWidthPercent).toInt()
        window?.attributes = lp

        // A null or empty title hides the view with GONE, so it takes no space in the layout.
        if (!mTitleStr.isNullOrEmpty()) {
            tvTitle.text = mTitleStr
        } else {
            tvTitle.visibility = View.GONE
        }
        if (!mContentStr.isNullOrEmpty()) {
            tvContent.text = mContentStr
        } else {
            tvContent.visibility = View.GONE
        }

        // A null or empty label leaves the layout's default button text.
        if (btnConfirmText.isNullOrEmpty().not()) {
            btnConfirm.text = btnConfirmText
        }

        contentTextStyle?.let {
            tvContent.typeface = Typeface.defaultFromStyle(it)
        }

        if (btnConfirmColor != null) {
            btnConfirm.setTextColor(ContextCompat.getColor(mContext!!, btnConfirmColor!!))
        }

        if (btnCancelColor != null) {
            btnCancel.setTextColor(ContextCompat.getColor(mContext!!, btnCancelColor!!))
        }

        if (btnCancelText.isNullOrEmpty().not()) {
            btnCancel.text = btnCancelText
        }

        // Dismisses first, then calls the listener; with no listener the button only closes the
        // dialog.
        btnCancel.setOnClickListener {
            dismiss()
            onCancelClickListener?.onCancelClick()
        }

        btnConfirm.setOnClickListener {
            dismiss()
            onOkClickListener?.onOkClick()
        }

    }

    // Declared as a fun interface, so Kotlin callers can pass a lambda; OnCancelClickListener is
    // not one and needs an object expression.
    fun interface OnOkClickListener {
        fun onOkClick()
    }

    interface OnCancelClickListener {
        fun onCancelClick()
    }
}
