/*
 * Wraps the DragonflyList array from JSON in a mutable ArrayList.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultdRagonflylist(
    @SerializedName("DragonflyList") val dragonflyList: ArrayList<DragonflyList>
)
