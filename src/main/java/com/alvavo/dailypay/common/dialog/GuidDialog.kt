/*
 * Shows a guide dialog at the bottom of the screen, as wide as the activity's display, which
 * closes when its content area is tapped. Each call to dismiss also posts the cashier id with type
 * 1 to the server, and the response and any failure are both ignored.
 */
package com.alvavo.dailypay.common.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout

import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.OkGoUtils

class GuidDialog(mContext: Context) : Dialog(mContext) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.guid_dialog)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        val lp = window?.attributes
        // The context must be an Activity for this cast to succeed; its display width becomes the
        // dialog width.
        val display = (mContext as Activity).windowManager.defaultDisplay
        lp?.width = display.width //设置宽度
        window?.attributes = lp
        findViewById<LinearLayout>(R.id.ll_guid).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Sends the report after closing, so every dismiss call, including a repeated one, posts a
     * request.
     */
    override fun dismiss() {
        super.dismiss()
        getshowGuidDialog()
    }

    private fun getshowGuidDialog(){
        val params : MutableMap<String, Any> = mutableMapOf()
        params["cashId"] = UserProperties.getInstance().cashId
        params["type"] = "1"
        // Uses the current top activity as the request context rather than the dialog's own
        // context.
        OkGoUtils.getInstance().postNoGateWay(ActivityUtils.getTopActivity(),
            Gson().toJson(params),"/api/appfronttip/setshow",
            object :OnResponseListener(){
                override fun onResponse(serverRetData: String?) {


                }

                override fun onFail(errMsg: String?) {



                }

            })
    }

}
