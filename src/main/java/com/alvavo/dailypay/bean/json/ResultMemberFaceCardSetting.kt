package com.alvavo.dailypay.bean.json

/**
 * Both name strings are non-null, unlike the member detail fields, so callers read them without
 * null checks.
 */
data class ResultMemberFaceCardSetting(

        val IsOpen: Boolean,

        val ReceiveClient: Int,

        val ReceiveClientName: String,

        val ReceiveWay: Int,

        val ReceiveWayName: String
)
