package com.alvavo.dailypay.bean.json

import com.chad.library.adapter.base.entity.MultiItemEntity

data class FapiaoGoodsModels(
    var Id: Int = 0,
    var Name: String? = null,
    var Price: Double = 0.0,
    override var itemType: Int = 1
) : MultiItemEntity {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var isSelected = false
}
