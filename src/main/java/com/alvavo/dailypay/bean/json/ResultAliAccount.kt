/*
 * Wraps one read-only aliAccount string in a data class compared by value.
 */
package com.alvavo.dailypay.bean.json

data class ResultAliAccount(
        val aliAccount: String
)
