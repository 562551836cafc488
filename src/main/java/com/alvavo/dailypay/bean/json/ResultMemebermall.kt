package com.alvavo.dailypay.bean.json

/**
 * 商城是否开启
 */
data class ResultMemebermall(
        var IsShow: Boolean
)
