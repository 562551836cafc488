/*
 * Describes one page of BankBranchModel items with page, size and total counts.
 */
package com.alvavo.dailypay.bean.json

data class ResultBankBranch(
        val items: MutableList<BankBranchModel>,
        val page: Int,
        val size: Int,
        val total: Int
)
