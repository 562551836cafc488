package com.alvavo.dailypay.bean.json

/**
 * Single non-null flag; equals and hashCode depend only on IsShowed.
 */
data class ResultGuidShow(
        val IsShowed: Boolean
)
