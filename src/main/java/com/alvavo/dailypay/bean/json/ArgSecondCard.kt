/*
 * Maps card data for Gson: only cardNo is renamed, to the key CardNo, and the other properties use
 * their own names as keys.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

class ArgSecondCard {
    var EnableCount: Int = 0
    var RemainCount: Int = 0
    var UserId: Int = 0
    var UseCount: Int = 0
    @SerializedName("CardNo") var cardNo: String? = null
    var Id: Int = 0
    var MemberCardNo: String? = null
    var TemplateId: Int = 0
}
