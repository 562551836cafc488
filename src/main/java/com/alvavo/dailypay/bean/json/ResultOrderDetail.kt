/*
 * Holds one order's details as a plain holder with a no-argument constructor, every field nullable
 * and starting as null, except isOfficial, which starts false. Fields declared var can be set by
 * callers; fields declared val can only be read from Kotlin code and stay null unless something
 * writes the backing field directly.
 */
package com.alvavo.dailypay.bean.json

/**
 * 订单详情
 */
class ResultOrderDetail {

    /**
     * 交易成功时间
     */
    var pay_time: String? = null
    /**
     * 订单类型
     */
    var order_type: String? = null

    /**
     * 门店
     */
    var stores_id: String? = null
    var stores_name: String? = null

    /**
     * 交易金额
     */
    var amount: String? = null

    /**
     * 优惠信息
     */
    var discountAmount: String? = null

    /**
     *收银员
     */
    var cash_id: String? = null
    var cash_name: String? = null

    /**
     * 支付方式
     */
    var pay_type: String? = null

    /**
     * 商品名称
     */
    var remark: String? = null

    /**
     * 店内订单号
     */
    var origin_no: String? = null

    /**
     * 支付平台单号
     */
    var transaction_id: String? = null

    /**
     * 系统流水号
     */
    var out_trade_no: String? = null

    /**
     * 付款人
     */
    var payment_account: String? = null

    /**
     * 设备信息
     */
    var device_name: String? = null
    var deviceid: String? = null

    /**
     * 实收金额
     */
    var the_amount: String? = null

    /**
     * 原充值金额
     */
    var total_fee: String? = null

    /**
     * 订单状态
     */
    var state: String? = null

    // 是否官方渠道支持退款
    var isOfficial = false
    /**
     * These camel-case fields sit beside the snake_case order_type and pay_type but are separate
     * fields, so setting one leaves the other unchanged.
     */
    var tradeType: String? = null
    var payType: String? = null
    var orderType: String? = null
    var orderTradeNo: String? = null
    var channelNo: String? = null

    /**
     * cardData is a val, so unlike memberData it cannot be assigned from Kotlin code.
     */
    val cardData: CardDataBean? = null//会员数据
    var memberData: MemberDataBean? = null//会员返回信息

    var can_refund_fee: String? = null

    val fieldData: FieldDataBean? = null

    /**
     * Kept as a string like the other amounts, so any arithmetic needs parsing first.
     */
    var refundTotalFee : String? =null // 已退款金额

    var rate : String? =null//  交易费率
    var maxPoundage : String? =null //  封顶手续费
    var poundage : String? =null// 手续费金额
    var crdFlg : String? =null// 支持卡类型

    var client : String? =null //判断是 哪个端下单


    /**
     * The real_* fields come in read-only pairs: a value and its matching _name string.
     */
    val real_pay_type : String?=null
    val real_pay_type_name : String?=null

    val real_client_type : String?=null
    val real_client_type_name : String?=null

    val real_order_type : String?=null
    val real_order_type_name : String?=null

    val real_trade_type : String?=null
    val real_trade_type_name : String?=null

    /**
     * Null rather than empty when never filled, so callers must handle both cases.
     */
    val refundList: ArrayList<RefundListBean>? = null    //售后订单详情数组

}
