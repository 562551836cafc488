/*
 * Immutable holder for a payment QR code's id, name and URL.
 */
package com.alvavo.dailypay.bean.json

data class PaymentCode(val qr_code_id: String, val qr_code_name: String, val qr_code_url: String)
