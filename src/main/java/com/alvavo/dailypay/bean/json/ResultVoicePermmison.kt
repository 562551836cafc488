/*
 * Wraps the StoreItems array from JSON as a list of store nodes.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultVoicePermmison(
    @SerializedName("StoreItems") val storeItems: List<StoreItem>
)
