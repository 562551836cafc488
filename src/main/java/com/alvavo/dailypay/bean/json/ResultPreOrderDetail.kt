package com.alvavo.dailypay.bean.json

/**
 * Every property is a non-null val with no default, so building an instance needs all of them, in
 * this order when passed by position. Equality, hashCode, copy and toString cover every field.
 * OrderAmt and FinishAmt are the only numeric fields, and all times stay as String. Renaming a
 * property also renames its generated componentN and copy parameter.
 */
data class ResultPreOrderDetail(val AgentId: String,
                                val AgentName: String,
                                val ArgenLager: String,
                                val BankCompanyRelaId: String,
                                val BuyerId: String,
                                val CashId: String,
                                val CashName: String,
                                val ClientType: String,
                                val CreateTime: String,
                                val DeviceId: String,
                                val DeviceName: String,
                                val FinishAmt: Double,
                                val Id: String,
                                val Note: String,
                                val OrderAmt: Double,
                                val PayDateTime: String,
                                val PayFuiouTradeNo: String,
                                val PayOutTradeNo: String,
                                val PayReqData: String,
                                val PayRespData: String,
                                val PreAuthDateTime: String,
                                val PreAuthFuiouTradeNo: String,
                                val PreAuthOrderState: String,
                                val PreAuthOutTradeNo: String,
                                val PreAuthPayMethod: String,
                                val PreAuthPayState: String,
                                val StoreId: String,
                                val StoreName: String,
                                val TopLevelID: String,
                                val TopLevelName: String,
                                val TransactionId: String,
                                val UserId: String,
                                val UserName: String,
                                val UserAliasName: String
)
