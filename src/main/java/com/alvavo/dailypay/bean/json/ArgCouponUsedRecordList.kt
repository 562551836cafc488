/*
 * Gson request body for a paged record query; each field is sent under its annotated capitalized
 * key, and VoucherChannel and VoucherType both default to 1.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

class ArgCouponUsedRecordList {
    @SerializedName("UserId") var userId: String? = null
    @SerializedName("CashId") var cashId: String? = null
    @SerializedName("StoreId") var storeId: String? = null
    /**
     * 核销起始时间
     */
    @SerializedName("UseStartTime") var useStartTime: String? = null
    /**
     * 核销结束时间
     */
    @SerializedName("UseEndTime") var useEndTime: String? = null
    /**
     * 爱币券渠道类型 0：爱代付 1：WX，2：ALIPAY，默认不填：空
     */
    @SerializedName("VoucherChannel") var voucherChannel = 1
    /**
     * 优惠券类型 1：爱币券 2：握拳券
     */
    @SerializedName("VoucherType") var voucherType = 1
    /**
     * Page starts at 0 and Rows at 10, so the first request asks for ten records.
     */
    @SerializedName("Page") var page = 0
    @SerializedName("Rows") var rows = 10
    @SerializedName("LoginCashId") var loginCashId: String? = null
}
