/*
 * Holds rate and settlement fields that Gson parses from a JSON response; rates stay Strings,
 * UnionPayRate comes as a list and the debit capping amount as an Int.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultContractDetial(
        val BestPayFlag: String,
        val BestPayRate: String,
        val CreditCardRate: String,
        val DebitCardCappingMoney: Int,
        val DebitCardRate: String,
        @SerializedName("IsNewLand") val isNewLand: Boolean,
        @SerializedName("UnionPayRate") val unionPayRate:List<String>,
        val aliPayRate: String,
        val settlement_method: String,
        val user_rate: String,
        val wechatPayRate: String,
        val douyinPayRate: String,
        val isOpenWeChatBussiness: Boolean,
        val weChatBussinessRate: String
)
