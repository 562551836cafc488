/*
 * Arguments for creating a coupon, which Gson writes under the capitalised JSON names given by
 * @SerializedName. Every field is a nullable string except IsPrivate, which defaults to false.
 * Counts and amounts such as Num, Amount and FloorAmount are carried as text.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

class ArgAddCoupon {
    /**
     * By default Gson leaves null fields out of the JSON it writes, so any property left unset
     * here is absent from the output.
     */
    @SerializedName("AppId") var appId: String? = null
    @SerializedName("UserId") var userId: String? = null
    @SerializedName("Name") var name: String? = null
    @SerializedName("Type") var type: String? = null
    @SerializedName("Scene") var scene: String? = null
    @SerializedName("Channel") var channel: String? = null
    @SerializedName("Num") var num: String? = null
    @SerializedName("LimitNum") var limitNum: String? = null
    @SerializedName("VoucherName") var voucherName: String? = null
    @SerializedName("Amount") var amount: String? = null
    @SerializedName("FloorAmount") var floorAmount: String? = null
    @SerializedName("DurationDay") var durationDay: String? = null
    @SerializedName("TimeType") var timeType: String? = null
    @SerializedName("AvailableScope") var availableScope: String? = null
    @SerializedName("Remark") var remark: String? = null
    @SerializedName("IsPrivate") var isPrivate = false
    @SerializedName("PublishStartTime") var publishStartTime: String? = null
    @SerializedName("PublishEndTime") var publishEndTime: String? = null
}
