package com.alvavo.dailypay.bean.json

/**
 * 会员列表
 */

data class ResultMemberList(

        val list: ArrayList<MemberModel>,

        val total_count: Int
)
