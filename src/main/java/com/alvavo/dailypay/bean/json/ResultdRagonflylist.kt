package com.alvavo.dailypay.bean.json

/**
 * The element type DragonflyList has the same name as this property.
 */
data class ResultdRagonflylist(
    val DragonflyList: ArrayList<DragonflyList>
)
