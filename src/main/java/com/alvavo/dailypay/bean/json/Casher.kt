package com.alvavo.dailypay.bean.json

import com.contrarywind.interfaces.IPickerViewData

data class Casher(
    val CasherID: String,
    val CasherName: String
) : IPickerViewData {
    /**
     * The picker shows CasherName as this entry's label, not CasherID.
     */
    override fun getPickerViewText() = CasherName
}
