/*
 * Both fields start null; id stays null unless the caller sets it.
 */
package com.alvavo.dailypay.bean.json

/**
 * 会员详情请求；id 只在支付宝会员时填写
 */
class ArgMemberDetail {
    var cardNo: String? = null
    var id: Int? = null
}
