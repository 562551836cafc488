package com.alvavo.dailypay.common.event

/**
 * Posted after the member setting was saved, so the open setting screen re-queries it.
 */
class MemberSettingEvent(public val msg: String)
