package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

/**
 *商家会员设置实体类
 */
data class ResultMemberSetting(
        @SerializedName("CardName") val cardName :String,
        @SerializedName("Phone") val phone : String,//客服电话
        @SerializedName("AgentPhone") val agentPhone : String,
        @SerializedName("StoreName") val storeName : String?
)
