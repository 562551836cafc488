/*
 * Non-null member record; balance stays a string while state, memberType and gender are integer
 * codes.
 */
package com.alvavo.dailypay.bean.json

data class MemberModel(
    val avatar: String,
    val balance: String,
    val cardNo: String,
    val id: Int,
    val name: String,
    val phone: String,
    val state: Int,
    val storeId: Int,
    val memberType: Int,
    val gender: Int,
    val storeName: String,
    val userId: Int
)
