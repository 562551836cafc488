/*
 * Carries a single Boolean, which Gson reads from the capitalized JSON key IsShowed.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultGuidShow(
        @SerializedName("IsShowed") val isShowed: Boolean
)
