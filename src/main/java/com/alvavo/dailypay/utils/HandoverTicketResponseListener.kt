/*
 * Turns a handover response into a printed handover ticket through
 * PrinterUtil.printTicketHandover, passing isBD through unchanged. An empty result produces a
 * toast. Malformed JSON and request failures open a MessageDialog over whichever activity is on
 * top.
 */
package com.alvavo.dailypay.utils

import android.content.Context

import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.alvavo.dailypay.bean.json.ResultHandOverWorkData
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.dialog.MessageDialog

class HandoverTicketResponseListener : OnResponseListener{

    private val mContext: Context
    private val isBD:Boolean

    constructor(context:Context,isBD:Boolean){
        this.mContext = context
        this.isBD = isBD
    }
    override fun onResponse(serverRetData: String?) {
        try {
            val handOverWorkData =
                Gson().fromJson(serverRetData, ResultHandOverWorkData::class.java)
            // Gson returns null for null or empty input, so this catches an empty reply before
            // printing.
            if (handOverWorkData == null) {
                ToastUtil.showToast("交班数据无法获取")
                return
            }
            PrinterUtil.printTicketHandover(mContext, handOverWorkData, isBD)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
        }
    }

    override fun onFail(errMsg: String?) {
        // The failure text from the request becomes the dialog body.
        MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
    }
}
