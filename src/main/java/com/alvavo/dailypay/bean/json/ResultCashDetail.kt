/*
 * Mutable holder for one cash device's settings, its current store and a list of stores. Every
 * property has a default, so values never set stay null, false or 0. The nested StoreListBean
 * carries the stores_id and stores_name pair for each entry of store_list.
 */
package com.alvavo.dailypay.bean.json

class ResultCashDetail {


    /**
     * cash_id :
     * cash_name : 收银设备1
     * merchant_id :
     * product_name :
     * phone :
     * head_img :
     * is_wx_qrcode_cash :
     * is_bind_wx :
     * password :
     * state :
     * refund_password :
     * cash_type :
     * stores_id :
     * stores_name :
     * login_name :
     * is_refund :
     * huabei_open_state :
     * is_receivables_send_msg :
     * is_rerurn_send_msg :
     * is_stament_send_msg :
     * stament_send_time :
     * is_mouth_stament_send_msg :
     * mouth_stament_send_time :
     * is_hide_huabei :
     * store_list : [{"stores_id":"","stores_name":""}]
     */

    var cash_id: String? = null
    var cash_name: String? = null
    var merchant_id: String? = null
    var product_name: String? = null
    var phone: String? = null
    var head_img: String? = null
    /**
     * Flags default to false, so a value never assigned reads as off.
     */
    var is_wx_qrcode_cash: Boolean = false
    var is_bind_wx: Boolean = false
    var password: String? = null
    /**
     * Defaults to 0 when never assigned, as cash_type does.
     */
    var state: Int = 0
    var refund_password: String? = null
    var cash_type: Int = 0
    var stores_id: String? = null
    var stores_name: String? = null
    var login_name: String? = null
    var is_refund: Boolean = false
    /**
     * Unlike the Boolean flags around it, this state is kept as a nullable String.
     */
    var huabei_open_state: String? = null
    var is_receivables_send_msg: Boolean = false
    var is_rerurn_send_msg: Boolean = false
    var is_stament_send_msg: Boolean = false
    var stament_send_time: String? = null
    var is_mouth_stament_send_msg: Boolean = false
    var mouth_stament_send_time: String? = null
    var is_hide_huabei: Boolean = false
    /**
     * Stays null rather than empty when no list is assigned, so check it before iterating.
     */
    var store_list: List<StoreListBean>? = null

    /**
     * Holds one store's id and name, using the same field names as stores_id and stores_name
     * above.
     */
    class StoreListBean {
        /**
         * stores_id :
         * stores_name :
         */

        var stores_id: String? = null
        var stores_name: String? = null
    }
}
