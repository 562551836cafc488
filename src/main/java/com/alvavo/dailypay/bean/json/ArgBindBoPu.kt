/*
 * Gson sends these three fields under capitalized keys, and IsBinding goes out as true unless
 * changed.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

class ArgBindBoPu {
    @SerializedName("QRCode") var qrCode: String? = null
    @SerializedName("CashierId") var cashierId: String? = null
    @SerializedName("IsBinding") var isBinding = true
}
