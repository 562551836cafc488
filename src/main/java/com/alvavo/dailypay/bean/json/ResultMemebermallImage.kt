/*
 * Maps the JSON key MallCodeUrl to a nullable property through Gson.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultMemebermallImage(
        @SerializedName("MallCodeUrl") val mallCodeUrl: String?
)
