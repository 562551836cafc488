/*
 * One area entry as JSON gives it, with a hide flag and parentId.
 */
package com.alvavo.dailypay.bean.json

data class ResultGetAdreeNameItem(
    val areaCode: String,
    val areaName: String,
    val id: Int,
    val isHide: Boolean,
    val parentId: Int
)
