/*
 * Maps three capitalised JSON keys onto camel-case Boolean properties through Gson's
 * SerializedName, so the Kotlin names differ from the JSON keys.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultAliSet(
        @SerializedName("HasMemberCard") val hasMemberCard: Boolean,
        @SerializedName("HasMemberStoreCard") val hasMemberStoreCard: Boolean,
        @SerializedName("IsShowMemberStoreOrder") val isShowMemberStoreOrder: Boolean
)
