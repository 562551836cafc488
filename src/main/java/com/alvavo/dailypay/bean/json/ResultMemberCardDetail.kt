package com.alvavo.dailypay.bean.json

/**
 * Balance is a Double, unlike the String amounts elsewhere, so sums of it may carry binary
 * rounding error.
 */
data class ResultMemberCardDetail(val Balance:Double,val BuyerAccount:String,val MemberCardNo:String,
                             val MemberType:Int,val Name:String)
