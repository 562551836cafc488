/*
 * Pairs a store with its mutable cashier list; a picker shows the store by storeName.
 */
package com.alvavo.dailypay.bean.json

import com.contrarywind.interfaces.IPickerViewData

/**
 * 海报-店铺（关联收银员）
 */

data class ResultDropStoreAndCash(
    val cashList: MutableList<ResultDropStoreAndCashChild>,
    val storeId: String,
    val storeName: String
) : IPickerViewData {

    override fun getPickerViewText(): String {
        return storeName
    }
}
