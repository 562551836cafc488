package com.alvavo.dailypay.bean.json

/**
 * HandleStatus is a raw Int, and no range or meaning is enforced here.
 */
data class ResultAuthState(
        val HandleStatus: Int
)
