/*
 * Area record linked to its parent by parentId; isHide and status are mutable.
 */
package com.alvavo.dailypay.bean.json

data class AreaBean(
    val areaCode: String,
    val areaName: String,
    val id: Int,
    var isHide: Boolean,
    val parentId: Int,
    var status: Boolean
)
