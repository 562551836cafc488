package com.alvavo.dailypay.bean.json

/**
 * Each StoreItem is an expandable node carrying its own CashItems.
 */
data class ResultVoicePermmison(
    val StoreItems: List<StoreItem>
)
