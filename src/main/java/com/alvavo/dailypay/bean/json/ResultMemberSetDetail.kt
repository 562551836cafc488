/*
 * Holds one merchant's member-card settings as a data class. Only Benefit and BenefitScheme are
 * var, so they can change after construction while every other field stays fixed.
 */
package com.alvavo.dailypay.bean.json

/**
 * As a data class, equality, hashCode and copy are built from all listed properties.
 */
data class ResultMemberSetDetail(
    val AgentId: Int,
    val Background: String,
    val BackgroundLocalUrl: String,
    var Benefit: String,//特权说明
    val BenefitEndTime: String,
    var BenefitScheme: Int,//特权方案
    val BenefitStartTime: String,
    val BenefitType: Int,
    val CallbackUrl: String,
    val CardType: Int,
    val CellingAmount: Double,
    val CreateTime: String,
    val ExtendInfo: String,
    val FloorAmount: Double,
    val Id: Int,
    val Logo: String,
    val LogoLocalUrl: String,
    val ModifyTime: String,
    val Name: String,//商家名称
    val ReceiveCardUrl: String,
    val Status: Int,
    val StoreName: String,
    val TemplateId: String,
    val TopAgentId: Int,
    val UserId: Int,
    val ValidityTime: Int//会员有效期
)
