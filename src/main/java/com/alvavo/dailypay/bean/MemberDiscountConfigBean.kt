package com.alvavo.dailypay.bean

import com.google.gson.annotations.SerializedName

/**
 * value 为金额, isAdd 为 true 加, false 为减
 */
class MemberDiscountConfigBean(@SerializedName("Key") var key:String? ,@SerializedName("Value") var value:String? ,var isAdd:Boolean ,var isvisible:Boolean = true) {

}
