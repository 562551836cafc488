package com.alvavo.dailypay.bean.json

import com.contrarywind.interfaces.IPickerViewData

/**
 * Picker rows show Name only; AppId is not displayed.
 */
data class ResultSmallApps(
    val AppId: String,
    val Name: String
) : IPickerViewData { override fun getPickerViewText(): String { return Name } }
