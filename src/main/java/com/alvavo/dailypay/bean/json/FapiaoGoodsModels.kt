/*
 * Goods item parsed by Gson that doubles as a multi-type list entry, with itemType 1 by default.
 */
package com.alvavo.dailypay.bean.json

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

data class FapiaoGoodsModels(
    @SerializedName("Id") var id: Int = 0,
    @SerializedName("Name") var name: String? = null,
    var Price: Double = 0.0,
    override var itemType: Int = 1
) : MultiItemEntity {
    /**
     * Declared outside the constructor, so equals and copy ignore it.
     */
    var isSelected = false
}
