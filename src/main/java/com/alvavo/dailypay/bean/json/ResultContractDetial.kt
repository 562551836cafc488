package com.alvavo.dailypay.bean.json

/**
 * Rates are kept as strings, unlike the Int debit card cap, and only UnionPayRate holds several
 * rates.
 */
data class ResultContractDetial(
        val BestPayFlag: String,
        val BestPayRate: String,
        val CreditCardRate: String,
        val DebitCardCappingMoney: Int,
        val DebitCardRate: String,
        val IsNewLand: Boolean,
        val UnionPayRate:List<String>,
        val aliPayRate: String,
        val settlement_method: String,
        val user_rate: String,
        val wechatPayRate: String,
        val douyinPayRate: String,
        val isOpenWeChatBussiness: Boolean,
        val weChatBussinessRate: String
)
