/*
 * Data class pairing a date string with an Int people count, both required.
 */
package com.alvavo.dailypay.bean.json

data class ArrayOrderPeopeNumber(
        val order_date: String,
        val order_people_number: Int
)
