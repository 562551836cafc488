/*
 * Gson body where only all is renamed, to isAll; print defaults to true and all to false.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

class ArgHandoverWork {

    var cashId: String? = null
    var id: String? = null
    @SerializedName("isAll") var all = false
    var realCashId: String? = null
    var print = true
}
