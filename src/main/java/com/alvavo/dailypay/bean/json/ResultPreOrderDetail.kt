/*
 * Holds one pre-authorization order detail record as decoded by Gson from a JSON response. Gson
 * matches each JSON key to a property by exact, case-sensitive name, so the mixed naming of the
 * properties decides which keys are read. Instances carry data only, with no behaviour beyond what
 * a Kotlin data class provides.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultPreOrderDetail(val AgentId: String,
                                val AgentName: String,
                                val ArgenLager: String,
                                val BankCompanyRelaId: String,
                                @SerializedName("BuyerId") val buyerId: String,
                                @SerializedName("CashId") val cashId: String,
                                @SerializedName("CashName") val cashName: String,
                                @SerializedName("ClientType") val clientType: String,
                                val CreateTime: String,
                                val DeviceId: String,
                                val DeviceName: String,
                                @SerializedName("FinishAmt") val finishAmt: Double,
                                val Id: String,
                                @SerializedName("Note") val note: String,
                                @SerializedName("OrderAmt") val orderAmt: Double,
                                @SerializedName("PayDateTime") val payDateTime: String,
                                @SerializedName("PayFuiouTradeNo") val payFuiouTradeNo: String,
                                @SerializedName("PayOutTradeNo") val payOutTradeNo: String,
                                val PayReqData: String,
                                val PayRespData: String,
                                @SerializedName("PreAuthDateTime") val preAuthDateTime: String,
                                val PreAuthFuiouTradeNo: String,
                                @SerializedName("PreAuthOrderState") val preAuthOrderState: String,
                                @SerializedName("PreAuthOutTradeNo") val preAuthOutTradeNo: String,
                                @SerializedName("PreAuthPayMethod") val preAuthPayMethod: String,
                                val PreAuthPayState: String,
                                val StoreId: String,
                                @SerializedName("StoreName") val storeName: String,
                                val TopLevelID: String,
                                val TopLevelName: String,
                                @SerializedName("TransactionId") val transactionId: String,
                                val UserId: String,
                                val UserName: String,
                                @SerializedName("UserAliasName") val userAliasName: String
)
