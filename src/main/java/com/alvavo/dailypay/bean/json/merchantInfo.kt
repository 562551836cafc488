/*
 * Immutable record pairing cashier, store and user ids with their names, plus an OEM flag.
 */
package com.alvavo.dailypay.bean.json

data class merchantInfo(
        val cashId:Int,
        val cashName:String,
        val isOem: Boolean,
        val storesId: Int,
        val storesName: String,
        val userId: Int,
        val userName:String,
        val aliasName: String
)
