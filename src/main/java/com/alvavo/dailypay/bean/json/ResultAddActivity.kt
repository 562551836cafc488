/*
 * Gson-parsed activity id with member-card and ongoing-activity flags, read from capitalized JSON
 * keys.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultAddActivity(
        @SerializedName("ActivityId") val activityId: Int,
        @SerializedName("HasMemberCard") val hasMemberCard: Boolean,
        @SerializedName("HasOngoingActivity") val hasOngoingActivity: Boolean
)
