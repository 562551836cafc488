package com.alvavo.dailypay.common.event

/**
 * A received push message, the raw "|"-separated payload (pay type|amount|order no|...).
 */
class FirstEvent(public val msg: String)
