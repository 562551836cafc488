/*
 * Holds two nullable string settings that Gson fills from JSON.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

class OemConfingBean {
    /**
     * The JSON key is ColorType, while PhoneNumber maps by its own name.
     */
    @SerializedName("ColorType") var colorType: String? = null
    var PhoneNumber: String? = null

}
