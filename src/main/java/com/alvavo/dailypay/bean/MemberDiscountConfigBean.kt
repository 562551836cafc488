package com.alvavo.dailypay.bean

/**
 * value 为金额, isAdd 为 true 加, false 为减
 */
class MemberDiscountConfigBean(var Key:String? ,var Value:String? ,var isAdd:Boolean ,var isvisible:Boolean = true) {

}
