/*
 * Immutable branch record of four strings and an Int id; data-class equality compares all five.
 */
package com.alvavo.dailypay.bean.json

 data class BankBranchModel(
        val areaCode: String,
        val bankCode: String,
        val branchCode: String,
        val branchName: String,
        val id: Int
)
