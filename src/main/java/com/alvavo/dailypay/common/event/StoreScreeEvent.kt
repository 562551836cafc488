/*
 * Same shape as CashScreeEvent: a read-only holder for one ScreeModel, passed as an event object.
 */
package com.alvavo.dailypay.common.event

import com.alvavo.dailypay.bean.ScreeModel

class StoreScreeEvent(public val mScreeModel: ScreeModel)
