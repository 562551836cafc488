/*
 * Filter body for listing orders by state, time range, cashier, amount range and store; each field
 * is a nullable string sent by Gson under its annotated capitalized key.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

class ArgPreOrderList {

    /**
     * Payment method filter, held as free-form text.
     */
    @SerializedName("PreAuthPayMethod") var preAuthPayMethod: String? = null
    /**
     * 预授权订单交易状态 2:已退款 1:已授权 3：已完成
     */
    @SerializedName("PreAuthOrderState") var preAuthOrderState: String? = null
    @SerializedName("StartTime") var startTime: String? = null
    @SerializedName("EndTime") var endTime: String? = null
    @SerializedName("CasherId") var casherId: String? = null
    /**
     * Amount bounds are strings, so callers format the numbers before assigning them.
     */
    @SerializedName("OrderAmountMin") var orderAmountMin: String? = null
    @SerializedName("OrderAmountMax") var orderAmountMax: String? = null
    @SerializedName("StoresId") var storesId: String? = null
    /**
     * 登录收银员id
     */
    @SerializedName("LoginCasherId") var loginCasherId: String? = null

}
