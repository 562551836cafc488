/*
 * Measures text drawn with a Paint at its current size and typeface, giving the values needed to
 * place drawText calls.
 */
package com.alvavo.dailypay.utils

import android.graphics.Paint

/**
 * 按画笔当前字号量文字
 */
object FontUtil {

    /** 文字高度：descent - ascent */
    fun getFontHeight(paint: Paint): Float {
        val fm = paint.fontMetrics
        // ascent is negative (above the baseline), so subtracting it adds its size to descent.
        return fm.descent - fm.ascent
    }

    /** 文字宽度 */
    fun getFontlength(paint: Paint, str: String?): Float {
        return paint.measureText(str)
    }

    /** 从文字顶部到基线的距离，drawText 的 y = 顶部 + 此值 */
    fun getFontLeading(paint: Paint): Float {
        val fm = paint.fontMetrics
        // Because ascent is negative, this is the leading plus the height above the baseline.
        return fm.leading - fm.ascent
    }
}
