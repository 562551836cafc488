/*
 * Holds a benefit text paired with an integer scheme code.
 */
package com.alvavo.dailypay.bean.json

data class ResultCardScheme(val benefit: String, val scheme: Int)
