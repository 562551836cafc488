package com.alvavo.dailypay.utils.sxfpos.bean;

/**
 * 随行付(PAX USDK)交易数据：请求时填上面几项，PosUtil 用 Gson 转成 JSON 发给 POS 服务；
 * 服务返回的 JSON 也由 Gson 转回本类，结果在下面几项。没填的项（null）不进 JSON。
 */
public class TransData {
    // 请求
    public String packageName;   // 调用方包名
    public String industryId;    // 行业编码
    public String productId;     // 产品编码
    public String tradeKind;     // 交易类型：collection 收款，revoke 撤销
    public String tradeType;     // 支付方式：type_card 刷卡
    public String revokeType;    // 撤销类型
    public String orderId;       // 交易订单号
    public String amount;        // 金额（元）
    public String batchNumber;   // 原交易批次号
    public String voucherNumber; // 原交易凭证号
    public String dateTime;      // 原交易日期 yyyyMMdd

    // 响应
    public Integer transCode;      // 100成功 101取消 102失败 103连接服务失败 104待确认
    public String transMsg;        // 结果说明
    public String referenceNumber; // 参考号
    public String cardNumber;      // 卡号

    @Override
    public String toString() {
        return "TransData{packageName=" + packageName + ", industryId=" + industryId
                + ", productId=" + productId + ", tradeKind=" + tradeKind + ", tradeType=" + tradeType
                + ", revokeType=" + revokeType + ", orderId=" + orderId + ", amount=" + amount
                + ", batchNumber=" + batchNumber + ", voucherNumber=" + voucherNumber
                + ", dateTime=" + dateTime + ", transCode=" + transCode + ", transMsg=" + transMsg
                + ", referenceNumber=" + referenceNumber + ", cardNumber=" + cardNumber + "}";
    }
}
