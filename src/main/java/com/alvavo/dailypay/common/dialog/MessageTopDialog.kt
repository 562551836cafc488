/*
 * Shows a content-only notice by passing a 0.9 width fraction and top gravity to BaseDialog. The
 * constructor then hides the title, the button row and its divider line. It restyles the content
 * text as left-aligned black 14sp text and replaces the window background.
 */
package com.alvavo.dailypay.common.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alvavo.dailypay.R

@SuppressLint("ViewConstructor")
class MessageTopDialog : BaseDialog {

    /**
     * The title argument is null because the title view is hidden anyway.
     */
    constructor(context: Context, content: String) : super(context, null, content,widthPercent = 0.9f,gravity=Gravity.TOP) {
        findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        findViewById<View>(R.id.llButtonLine).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llButton).visibility = View.GONE

        findViewById<TextView>(R.id.tvContent).setTextColor(Color.BLACK)
        findViewById<TextView>(R.id.tvContent).textSize = 14f
        findViewById<TextView>(R.id.tvContent).gravity = Gravity.LEFT
        // The 32 margins are raw pixels, so the visual gap depends on screen density. The params
        // are assigned back so the view picks up the change.
        val tvContentParams = findViewById<TextView>(R.id.tvContent).layoutParams as ViewGroup.MarginLayoutParams
        tvContentParams.topMargin = 32
        tvContentParams.bottomMargin = 32
        findViewById<TextView>(R.id.tvContent).layoutParams = tvContentParams
        window?.setBackgroundDrawableResource(R.drawable.common_backgroud_shape)
    }

}
