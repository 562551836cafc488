/*
 * Builds a paged coupon-list query for Gson; every property is renamed to a capitalized key, and
 * paging starts at page 1 with 10 rows.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

class ArgSendCouponList {

    @SerializedName("UserId") var userId: String? = null
    @SerializedName("Status") var status: Int = 0
    @SerializedName("Page") var page: Int = 1
    @SerializedName("Type") var type: Int = 1
    @SerializedName("Channel") var channel: Int = 1
    @SerializedName("Rows") var rows = 10
}
