/*
 * Builds single-button message dialogs on top of BaseDialog, which supplies the layout and the
 * title, content and button views. After the base setup, each constructor hides the cancel button
 * and its vertical divider.
 */
package com.alvavo.dailypay.common.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.alvavo.dailypay.R

@SuppressLint("ViewConstructor")
class MessageDialog : BaseDialog {
    constructor(context: Context, title: String, content: String?, onOkClickListener: OnOkClickListener?) : super(
        context,
        title, content, onOkClickListener
    ) {
        // These views can be looked up here because BaseDialog's constructor has already run.
        findViewById<TextView>(R.id.btnCancel).visibility = View.GONE
        findViewById<View>(R.id.view_vertical).visibility = View.GONE
    }

    /**
     * This form also sets custom confirm-button text and passes null for the two other base
     * arguments.
     */
    constructor(context: Context, title: String, content: String?, btnConfirmText:String?, onOkClickListener: OnOkClickListener?) : super(
        context,
        title, content,btnConfirmText, null,onOkClickListener,null
    ) {
        findViewById<TextView>(R.id.btnCancel).visibility = View.GONE
        findViewById<View>(R.id.view_vertical).visibility = View.GONE
    }

}
