/*
 * Order and statistics entry for a multi-type list. Its data fields have private setters, so
 * outside code can read them but not assign them, while type, mItemType and titleRight remain
 * publicly writable.
 */
package com.alvavo.dailypay.bean.json

import com.chad.library.adapter.base.entity.MultiItemEntity

class MemberOrderListDate : MultiItemEntity {
    var cashId = 0
        private set
    var cashName: String? = null
        private set
    var consumeAmount: String? = null
        private set
    var consumeCount = 0
        private set
    var discountAmount: String? = null
        private set
    var giveAmount: String? = null
        private set
    var orderTradeNo: String? = null
        private set
    var receiptAmount: String? = null
        private set
    var rechargeAmount: String? = null
        private set
    var rechargeCount = 0
        private set
    var refundAmount: String? = null
        private set
    var refundBalanceAmount: String? = null
        private set
    var refundBalanceCount = 0
        private set
    var refundCount = 0
        private set
    /**
     * Holds nested entries of this same type, so one entry can carry child rows.
     */
    var storeList: List<MemberOrderListDate>? = null
        private set
    var time: String? = null
        private set
    var totalAmount: String? = null
        private set
    var tradeState: String? = null
        private set
    var tradeTime: String? = null
        private set
    var type = 0
    /**
     * Defaults to -1 until set; itemType returns it, so it picks the row's view type.
     */
    var mItemType = -1
    override val itemType: Int
        get() = mItemType

    var titleRight: String? = null
}
