package com.alvavo.dailypay.bean.json

/**
 *商家会员设置实体类
 */
data class ResultMemberSetting(
        val CardName :String,
        val Phone : String,//客服电话
        val AgentPhone : String,
        val StoreName : String?
)
