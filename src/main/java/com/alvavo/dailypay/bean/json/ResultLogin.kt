package com.alvavo.dailypay.bean.json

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
    val SkipType: String,
    val H5Page: String,
    val AndroidPage: String,
    val ImgUrl: String,
    val MessageId: String,
    val stores_name: String,
    val CustomerName: String,
    val AgentName: String,
    val TopAgentName: String,
    val alias_name: String,
    val AppletsUrl: String,
    val IsAppletsMenus: Boolean,
    val MarketingPermission: Boolean,
    val IsFitness: Boolean,
    val IsOpenFapiao: Boolean
)
