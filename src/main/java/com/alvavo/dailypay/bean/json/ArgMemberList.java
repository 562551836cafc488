/*
 * A write-only request object: twelve private fields with only setters and no getters. Each field
 * stays null until its setter is called, and nothing in the class reads the fields back.
 */
package com.alvavo.dailypay.bean.json;

/**
 * 会员订单列表请求参数 (/api/memberstoreorder/getlist)
 */
public class ArgMemberList {
    private String startTime;
    private String endTime;
    private String userId;
    private String loginCashId;
    private String phone;
    private String cardNo;
    private String type;
    /**
     * A boxed Integer, so it can be left null like the String fields.
     */
    private Integer memberType;
    private String storeId;
    private String cashId;
    /**
     * The amount range is kept as two strings and passed on as given, with no parsing or order
     * check between the two ends.
     */
    private String orderStartAmount;
    private String orderEndAmount;

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLoginCashId(String loginCashId) {
        this.loginCashId = loginCashId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMemberType(Integer memberType) {
        this.memberType = memberType;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setCashId(String cashId) {
        this.cashId = cashId;
    }

    public void setOrderStartAmount(String orderStartAmount) {
        this.orderStartAmount = orderStartAmount;
    }

    public void setOrderEndAmount(String orderEndAmount) {
        this.orderEndAmount = orderEndAmount;
    }
}
