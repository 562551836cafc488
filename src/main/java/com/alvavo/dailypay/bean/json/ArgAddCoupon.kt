package com.alvavo.dailypay.bean.json

/**
 * Counts, amounts and times are held as Strings. Only IsPrivate is typed, and it starts as false.
 */
class ArgAddCoupon {
    var AppId: String? = null
    var UserId: String? = null
    var Name: String? = null
    var Type: String? = null
    var Scene: String? = null
    var Channel: String? = null
    var Num: String? = null
    var LimitNum: String? = null
    var VoucherName: String? = null
    var Amount: String? = null
    var FloorAmount: String? = null
    var DurationDay: String? = null
    var TimeType: String? = null
    var AvailableScope: String? = null
    var Remark: String? = null
    var IsPrivate = false
    var PublishStartTime: String? = null
    var PublishEndTime: String? = null
}
