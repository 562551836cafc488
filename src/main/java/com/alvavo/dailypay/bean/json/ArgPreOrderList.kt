package com.alvavo.dailypay.bean.json

class ArgPreOrderList {

    var PreAuthPayMethod: String? = null
    /**
     * 预授权订单交易状态 2:已退款 1:已授权 3：已完成
     */
    var PreAuthOrderState: String? = null
    var StartTime: String? = null
    var EndTime: String? = null
    /**
     * CasherId and LoginCasherId are separate fields, so setting one leaves the other null.
     */
    var CasherId: String? = null
    var OrderAmountMin: String? = null
    var OrderAmountMax: String? = null
    var StoresId: String? = null
    /**
     * 登录收银员id
     */
    var LoginCasherId: String? = null

}
