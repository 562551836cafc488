/*
 * Holds a list of AdvertList entries together with an integer total_count.
 */
package com.alvavo.dailypay.bean.json

data class ResultAdvertList(
        val list: List<AdvertList>,
        val total_count: Int
)
