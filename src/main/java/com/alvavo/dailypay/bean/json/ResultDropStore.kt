/*
 * Holds a nullable list of store entries shown in a picker by store_name.
 */
package com.alvavo.dailypay.bean.json

import com.contrarywind.interfaces.IPickerViewData

/**
 * 海报积分-店铺
 */
class ResultDropStore() {
    var store_data: ArrayList<StoreDataBean>? = null

    /**
     * isSelect starts false unless passed in.
     */
    class StoreDataBean(
        var storeid: String?,
        var store_name: String?,
        var isSelect: Boolean = false
    ) :
        IPickerViewData {

        override fun getPickerViewText(): String? {
            return store_name
        }
    }
}
