/*
 * Maps a casher's ID and name from JSON so it can serve as a picker option.
 */
package com.alvavo.dailypay.bean.json

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

data class Casher(
    @SerializedName("CasherID") val casherID: String,
    @SerializedName("CasherName") val casherName: String
) : IPickerViewData {
    /**
     * The picker shows only the name, so two cashers sharing a name look identical.
     */
    override fun getPickerViewText() = casherName
}
