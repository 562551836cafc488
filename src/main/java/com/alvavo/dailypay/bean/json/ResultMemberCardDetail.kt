/*
 * Gson-mapped member card details; BuyerAccount has no annotation, so its JSON key must match the
 * property name exactly.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultMemberCardDetail(@SerializedName("Balance") val balance:Double,val BuyerAccount:String,@SerializedName("MemberCardNo") val memberCardNo:String,
                             @SerializedName("MemberType") val memberType:Int,@SerializedName("Name") val name:String)
