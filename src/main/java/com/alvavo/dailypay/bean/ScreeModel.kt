/*
 * Mutable, serializable set of filter criteria (pay type and state, member and voucher codes, time
 * range, store, cashier, amount range, card number).
 */
package com.alvavo.dailypay.bean

import java.io.Serializable

class ScreeModel : Serializable {
    var payType: String? = null
    var payState: String? = null
    var memberType: Int = 0 //会员类型
    var voucherChannel: Int = 0//卡券类型
    var voucherType: Int = 0//核销状态
    var startTime: String? = null
    var endTime: String? = null
    var storeId: String? = null
    var cashId: String? = null
    var minMoney: String? = null
    var maxMoney: String? = null
    var cashName: String? = null
    var storeName: String? = null
    /**
     * cardNo starts as an empty string rather than null, unlike the other string fields.
     */
    var cardNo = ""
}
