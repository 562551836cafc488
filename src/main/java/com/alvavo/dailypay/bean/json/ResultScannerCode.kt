package com.alvavo.dailypay.bean.json

/**
 * QRType is a free String rather than an enum, so any value is accepted.
 */
data class ResultScannerCode(val Content: String, val QRType: String)
