/*
 * Holds one Boolean read from a JSON key that must match the field name exactly, since no
 * SerializedName is given.
 */
package com.alvavo.dailypay.bean.json

data class ResultIsOpenWxBussiness(
        val isOpenWechatBussiness: Boolean
)
