/*
 * Holds one city record whose nullable list of area children can be replaced after parsing.
 */
package com.alvavo.dailypay.bean.json

import java.util.ArrayList

data class CityBean(
    val areaCode: String,
    val areaName: String,
    var children: ArrayList<AreaBean>?,
    val id: Int,
    val isHide: Boolean,
    val parentId: Int,
    var status: Boolean
)
