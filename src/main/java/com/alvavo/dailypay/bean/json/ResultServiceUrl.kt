package com.alvavo.dailypay.bean.json

/**
 * The URL is kept as a plain String with no format check.
 */
data class ResultServiceUrl(val ServiceUrl: String)
