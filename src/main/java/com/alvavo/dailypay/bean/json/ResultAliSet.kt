package com.alvavo.dailypay.bean.json

/**
 * Three independent flags, all required, since none has a default value.
 */
data class ResultAliSet(
        val HasMemberCard: Boolean,
        val HasMemberStoreCard: Boolean,
        val IsShowMemberStoreOrder: Boolean
)
