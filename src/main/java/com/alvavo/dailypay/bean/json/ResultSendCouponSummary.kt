/*
 * Holds SendCount and EndCount, which arrive as strings rather than numbers.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultSendCouponSummary(@SerializedName("SendCount") val sendCount: String, @SerializedName("EndCount") val endCount: String)
