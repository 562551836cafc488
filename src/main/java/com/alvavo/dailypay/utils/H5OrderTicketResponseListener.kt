/*
 * Parses an order-detail response and prints its ticket only when the state is not "0" and the
 * trade type is "2" or "3". On the other exits (malformed JSON, state "0", other trade types and
 * onFail) it clears PrinterUtil.isPushOrderPrintDoing, the shared flag for a push-order print in
 * progress.
 */
package com.alvavo.dailypay.utils

import android.content.Context

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.alvavo.dailypay.bean.json.ResultOrderDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener

class H5OrderTicketResponseListener(
    private val mContext: Context,
    private val isBD: Boolean
) : OnResponseListener() {

    override fun onResponse(serverRetData: String?) {
        try {
            val resultOrderDetail = Gson().fromJson(
                serverRetData, ResultOrderDetail::class.java
            )
            if (resultOrderDetail?.state == "0") {
                PrinterUtil.isPushOrderPrintDoing = false
                return
            }
            // Only trade types "2" and "3" reach the printer. Any other value ends the current
            // print without output.
            if (resultOrderDetail.tradeType == "2" || resultOrderDetail.tradeType == "3") {
                PrinterUtil.printTicket(mContext, resultOrderDetail, isBD)
            } else {
                PrinterUtil.isPushOrderPrintDoing = false
            }
        } catch (e: JsonSyntaxException) {
            PrinterUtil.isPushOrderPrintDoing = false
            e.printStackTrace()
        }

    }

    override fun onFail(errMsg: String?) {
        PrinterUtil.isPushOrderPrintDoing = false
    }
}
