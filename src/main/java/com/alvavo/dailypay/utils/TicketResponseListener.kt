/*
 * Parses an order-detail response and prints its ticket for any trade type, unless the state is
 * "0". A parse failure, state "0" and onFail each clear PrinterUtil.isPushOrderPrintDoing, so the
 * in-progress flag is reset whenever nothing is printed.
 */
package com.alvavo.dailypay.utils

import android.content.Context

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.alvavo.dailypay.bean.json.ResultOrderDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener

class TicketResponseListener (
    private val mContext: Context,
    private val isBD:Boolean
) : OnResponseListener() {

    override fun onResponse(serverRetData: String?) {
        try {
            val resultOrderDetail = Gson().fromJson(
                serverRetData, ResultOrderDetail::class.java
            )
            if (resultOrderDetail?.state == "0") {
                PrinterUtil.isPushOrderPrintDoing = false
                return
            } //交易状态为"0"时不打印
            // Unlike H5OrderTicketResponseListener, this listener applies no tradeType filter.
            PrinterUtil.printTicket(mContext, resultOrderDetail, isBD)
        } catch (e: JsonSyntaxException) {
            PrinterUtil.isPushOrderPrintDoing = false
            e.printStackTrace()
        }

    }

    override fun onFail(errMsg: String?) {
        PrinterUtil.isPushOrderPrintDoing = false
    }
}
