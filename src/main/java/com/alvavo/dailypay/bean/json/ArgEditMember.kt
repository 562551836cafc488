/*
 * Member fields, mostly sent by Gson under annotated capitalized keys.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

class ArgEditMember {
    @SerializedName("UserId") var userId: String? = null
    @SerializedName("UserName") var userName: String? = null
    @SerializedName("Name") var name: String? = null
    /**
     * Unannotated, so it is sent as lowercase id, and it defaults to 0 rather than null.
     */
    var id = 0
    @SerializedName("Phone") var phone: String? = null
    @SerializedName("Gender") var gender: String? = null
    /**
     * Province and City are unannotated; their property names are already capitalized keys.
     */
    var Province: String? = null
    var City: String? = null
    @SerializedName("Address") var address: String? = null
    @SerializedName("Email") var email: String? = null
    @SerializedName("Birthday") var birthday: String? = null
    @SerializedName("Remark") var remark: String? = null
    @SerializedName("CardNo") var cardNo: String? = null
}
