/*
 * Checks whether a string holds only ASCII digits.
 */
package com.alvavo.dailypay.utils

object DigitUtil {

    /**
     * 是否全是数字（0-9），空串返回false
     */
    fun isNumeric(str: String): Boolean {
        // Full-width or other Unicode digits count as non-numeric.
        return str.isNotEmpty() && str.all { it in '0'..'9' }
    }
}
