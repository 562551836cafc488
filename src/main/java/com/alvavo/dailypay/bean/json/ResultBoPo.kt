/*
 * Maps the JSON keys IsSuccess and Message onto isSuccess and message through SerializedName.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultBoPo(
        @SerializedName("IsSuccess") val isSuccess: Boolean,
        @SerializedName("Message") val message: String
)
