/*
 * Member and trade statistics with every figure kept as a string; no field has a serialized name,
 * so any JSON mapping relies on these exact property names.
 */
package com.alvavo.dailypay.bean.json

data class ResultMemberData(val memberAddedCount:String, //新增会员-总计
                            val memberTotalCount:String,  //累计会员-总计
                            val monthMemberAddedCount:String, //新增会员-本月
                            val preCompareAddedCount:String , //预设会员-增长数
                            val preCompareTotalAmount:String, //预存余额-增长额
                            val preCompareTotalCount:String, // 预存会员-增长数
                            val storeAmount:String, // 预存余额
                            val tradeTotalAmount:String, // 交易金额
                            val tradeTotalCount:String // 交易会员数
                            )
