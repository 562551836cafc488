package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

/**
 * 登录请求结果bean类
 */
data class ResultLogin(
    val banner_img: String,
    val banner_url: String,
    val cash_id: String,
    val cash_name: String,
    val cash_profile_picture: String,
    val cash_type: String,
    val deveice_id: String,
    val isOpenHandOverWork: Boolean,
    val is_bonus: Boolean,
    val is_receivables_send_msg: Boolean,
    val is_refund: Boolean,
    val merchant_id: String,
    val merchant_is_oem: Boolean,
    val merchant_name: String,
    val phone: String,
    val signType: Int,
    val stores_id: String,
    @SerializedName("SkipType") val skipType: String,
    @SerializedName("H5Page") val h5Page: String,
    @SerializedName("AndroidPage") val androidPage: String,
    @SerializedName("ImgUrl") val imgUrl: String,
    @SerializedName("MessageId") val messageId: String,
    val stores_name: String,
    @SerializedName("CustomerName") val customerName: String,
    @SerializedName("AgentName") val agentName: String,
    @SerializedName("TopAgentName") val topAgentName: String,
    val alias_name: String,
    @SerializedName("AppletsUrl") val appletsUrl: String,
    val IsAppletsMenus: Boolean,
    val MarketingPermission: Boolean,
    val IsFitness: Boolean,
    val IsOpenFapiao: Boolean
)
