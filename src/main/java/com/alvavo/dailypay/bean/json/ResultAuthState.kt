/*
 * Reads the JSON key HandleStatus into the integer property handleStatus through SerializedName.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultAuthState(
        @SerializedName("HandleStatus") val handleStatus: Int
)
