/*
 * SerializedName maps each camelCase property to the snake_case JSON key Gson reads and writes;
 * all three start null.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

/**
 * 新订单通知列表 (api.dailypay.bankorder.getordernoticelist)
 */
class ArgOrderNoticeList {
    @SerializedName("login_cashid") var loginCashid: String? = null
    @SerializedName("page_index") var pageIndex: Int? = null
    @SerializedName("page_size") var pageSize: Int? = null
}
