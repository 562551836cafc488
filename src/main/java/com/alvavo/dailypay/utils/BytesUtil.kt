/*
 * Turns a string of decimal digits into bytes, two digits per byte, so each byte holds 0 to 99.
 */
package com.alvavo.dailypay.utils

object BytesUtil {

    /**
     * 十进制数字串转字节：每两位数字成一个字节（CODE128 C 码集），"123456" -> {12, 34, 56}。
     * 位数为奇数时前面补0，"12345" -> {1, 23, 45}。
     */
    fun getBytesFromDecString(str: String): ByteArray {
        val s = if (str.length % 2 == 0) str else "0$str"
        // Each byte is one two-digit pair read as a number, so "0512" gives {5, 12}; a pair that
        // is not digits makes toInt throw.
        return ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt().toByte() }
    }
}
