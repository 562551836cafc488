/*
 * Holds a nullable list of cashier entries whose picker text is their cash_name.
 */
package com.alvavo.dailypay.bean.json

import com.contrarywind.interfaces.IPickerViewData

/**
 * 海报收银员
 */
class ResultDropCash() {
    var cash_data: ArrayList<CashDataBean>? = null

    class CashDataBean(var cashid: String?, var cash_name: String?) :
        IPickerViewData {

        override fun getPickerViewText(): String? {
            // Null when cash_name is unset.
            return cash_name
        }
    }
}
