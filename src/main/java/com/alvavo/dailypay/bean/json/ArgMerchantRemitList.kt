/*
 * Paged request body; PageSize and PageIndex are sent as 0 unless set.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

class ArgMerchantRemitList {
    @SerializedName("UserId") var userId: String? = null
    @SerializedName("PageSize") var pageSize: Int = 0
    @SerializedName("PageIndex") var pageIndex: Int = 0
}
