package com.alvavo.dailypay.common.event

/**
 * The day picked in PriceCalanderActivity, as its order_date string.
 */
class DateEvent(public val date: String)
