/*
 * Gson sends these two fields under the keys LoginCashId and Text.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

class ArgGetFapiaoTitle {
    @SerializedName("LoginCashId") var loginCashId: String? = null
    @SerializedName("Text") var text: String? = null
}
