package com.alvavo.dailypay.bean.json

/**
 * amount is a Double here, while other results carry money as strings.
 */
data class ResultOrderNoticeList(
        val amount: Double,//描述：支付金额
        val merchantId: String,//描述：商户编号
        val orderNo: String,//描述：商户订单号
        val payTime: String,//描述：支付时间
        val payType: Int,//描述：支付类型：1007扫码支付 1030声波支付 1021NFC支付 1004:条码支付 1005:预下单 1022:刷卡支付
        val state: Int//状态:5未支付、-1已冲正、-2已撤销、-4已退款、-5已关闭、6支付中、7支付成功
)
