package com.alvavo.dailypay.bean.json

class ArgCouponUsedRecordList {
    var UserId: String? = null
    var CashId: String? = null
    var StoreId: String? = null
    /**
     * 核销起始时间
     */
    var UseStartTime: String? = null
    /**
     * 核销结束时间
     */
    var UseEndTime: String? = null
    /**
     * 爱币券渠道类型 0：爱代付 1：WX，2：ALIPAY，默认不填：空
     */
    var VoucherChannel = 1
    /**
     * 优惠券类型 1：爱币券 2：握拳券
     */
    var VoucherType = 1
    /**
     * Page starts at 0 and Rows at 10 unless the caller changes them.
     */
    var Page = 0
    var Rows = 10
    var LoginCashId: String? = null
}
