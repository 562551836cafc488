/*
 * One cashier entry whose picker text is cashName; both fields can be reassigned.
 */
package com.alvavo.dailypay.bean.json

import com.contrarywind.interfaces.IPickerViewData

/**
 * 海报-收银员
 */
data class ResultDropStoreAndCashChild(
    var cashId: String,
    var cashName: String
) : IPickerViewData {

    override fun getPickerViewText(): String {
        return cashName
    }
}
