package com.alvavo.dailypay.bean.json

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * describe:订单数据子视图
 */
data class OrderDataChildBean(
    // 1：今天订单记录  2：昨天订单记录，
    var time: String?=null,
    var content: String?=null,
    val amount: Double?=0.0,//收款金额
    val can_refund_amount: String?=null,//可退款
    val cash_name: String?=null,//款台名
    val order_type: String?=null,//收款方式：NATIVE：刷卡  JSAPI：扫码
    val real_pay_type: String?=null,//收款方式：alipay：支付宝，wechat_pay：微信，wechat_ai：微信刷卡
    val out_trade_no: String?=null,//订单号
    val pay_time: String?=null,
    val state: String?=null,//成功
    val stores_id: String?=null,// 门店id
    val totalFee: Double?=0.0,//订单金额
    override var itemType: Int = 1
) :
    MultiItemEntity
