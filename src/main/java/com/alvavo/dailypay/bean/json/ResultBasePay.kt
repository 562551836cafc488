/*
 * Maps a pay response whose Data, IsError and Msg keys are renamed through SerializedName, while
 * isError defaults to true.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultBasePay(
        val Code: String,
        @SerializedName("Data") val data: String,
        val Format: String,
        @SerializedName("IsError") val isError: Boolean = true,
        @SerializedName("Msg") val msg: String,
        val Version: String
)
