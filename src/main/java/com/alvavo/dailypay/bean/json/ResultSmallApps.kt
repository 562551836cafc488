/*
 * Gson model for an app entry whose name is the text a picker view shows.
 */
package com.alvavo.dailypay.bean.json

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

data class ResultSmallApps(
    @SerializedName("AppId") val appId: String,
    @SerializedName("Name") val name: String
) : IPickerViewData { override fun getPickerViewText(): String { return name } }
