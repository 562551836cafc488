/*
 * Gson-parsed success flag, error message and template id, read from capitalized JSON keys.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultAddCoupon(
        @SerializedName("ErrorMsg") val errorMsg: String,
        @SerializedName("Success") val success: Boolean,
        @SerializedName("TemplateId") val templateId: String
)
