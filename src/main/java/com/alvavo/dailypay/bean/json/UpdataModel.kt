/*
 * Carries a version, its description and a url, all as plain strings.
 */
package com.alvavo.dailypay.bean.json

data class UpdataModel(
    val description: String,
    val url: String,
    val version: String
)
