package com.alvavo.dailypay.common.event

/**
 * Asks CashierPlatformFragment to open a client page by key (for example "MerchantLoan").
 */
class CashierFragmentClientEvent(public val key: String)
