/*
 * Gson sends these four fields under capitalized keys, and IsBind goes out as false unless set.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

class ArgBinddragonfly {
    @SerializedName("SnCode") var snCode: String? = null
    @SerializedName("CashID") var cashID: String? = null
    @SerializedName("IsBind") var isBind = false
    @SerializedName("DeviceType") var deviceType: String? = null
}
