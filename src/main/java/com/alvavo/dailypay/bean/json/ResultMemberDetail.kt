/*
 * Carries one member's profile and account figures as an immutable data class with generated
 * equals, hashCode and copy.
 */
package com.alvavo.dailypay.bean.json

/**
 * Money-like values such as balance, point and rechargeAmt are nullable strings, while cardType,
 * gender, id, state, userId and memberType are non-null Ints.
 */
data class ResultMemberDetail(

        val address: String?,

        val avatar: String?,

        val balance: String?,

        val point: String?,

        val commission: String?,

        val benefit: String?,

        val birth: String?,

        val cardNo: String?,

        val cardType: Int,

        val city: String?,

        val createTime: String?,

        val email: String?,

        val gender: Int,

        val id: Int,

        val name: String?,

        val phone: String?,

        val province: String?,

        val remark: String?,

        val rechargeAmt: String?,

        val state: Int,

        val storeName: String?,

        val userId: Int,

        val memberType: Int,

        val validTime: String?

)
