package com.alvavo.dailypay.bean.json

/**
 * Data class equality compares the id and both flags together.
 */
data class ResultAddActivity(
        val ActivityId: Int,
        val HasMemberCard: Boolean,
        val HasOngoingActivity: Boolean
)
