package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

/**
 * 商城是否开启
 */
data class ResultMemebermall(
        @SerializedName("IsShow") var isShow: Boolean
)
