/*
 * Holds just the phone number, as a nullable string.
 */
package com.alvavo.dailypay.bean.json

/**
 * 绑定/查询手机号的结果
 */
class ResultUpdatePhone {
    var phone: String? = null
}
