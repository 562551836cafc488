/*
 * Holds member face-card settings, with Gson mapping capitalised JSON keys onto the fields.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

/**
 * ReceiveWayName has no annotation, so Gson matches it by its field name.
 */
data class ResultMemberFaceCardSetting(

        @SerializedName("IsOpen") val isOpen: Boolean,

        @SerializedName("ReceiveClient") val receiveClient: Int,

        @SerializedName("ReceiveClientName") val receiveClientName: String,

        @SerializedName("ReceiveWay") val receiveWay: Int,

        val ReceiveWayName: String
)
