/*
 * Holds four mutable strings for one cashier: cashier_id, real_name, cash_type and head_img.
 */
package com.alvavo.dailypay.bean.json

data class cashListBean(
    var cashier_id: String,
    var real_name: String,
    var cash_type: String,
    var head_img: String
)
