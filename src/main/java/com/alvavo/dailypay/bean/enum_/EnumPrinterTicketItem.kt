/*
 * Lists the items that can appear on a printed ticket, each tied to a fixed string code in v.
 */
package com.alvavo.dailypay.bean.enum_

/**
 * v holds the code as text, so lookups must compare strings: "1" and "10" are different codes. The
 * ordinal is not the code either: UserData has ordinal 0 but code "1".
 */
enum class EnumPrinterTicketItem constructor(val v: String) {

    /**
     * 1用户资料
     */
    UserData("1"),
    /**
     * 2门店资料
     */
    StoreData("2"),
    /**
     * 3收银员资料
     */
    CashData("3"),
    /**
     * 4订单号
     */
    OrderNo("4"),
    /**
     * 5商户单号
     */
    MchNo("5"),
    /**
     * 6下单时间
     */
    OrderTime("6"),
    /**
     * 7支付方式
     */
    PayType("7"),
    /**
     * 8订单状态
     */
    OrderState("8"),
    /**
     * 9订单金额
     */
    OrderAmount("9"),
    /**
     * 10折扣金额
     */
    DiscountAmount("10"),
    /**
     * 11应收金额
     */
    ReceiptAmount("11"),
    /**
     * 12订单备注
     */
    Remark("12"),
    /**
     * 13技术支持
     */
    TechSupport("13"),
    /**
     * 14客服电话
     */
    TechPhone("14"),
    /**
     * 15小程序二维码
     */
    QrCode("15"),
    /**
     * 16打印时间
     */
    PrintTime("16"),
    /**
     * 17流水号
     */
    DataNo("17"),

    /**
     * 10001会员卡号
     */
    MemberCardNo("10001"),
    /**
     * 10002会员姓名
     */
    MemberName("10002"),
    /**
     * 10004会员剩余金额
     */
    MemberBalance("10004"),
}
