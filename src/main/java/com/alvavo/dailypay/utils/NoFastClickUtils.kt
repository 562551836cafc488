/*
 * Debounces clicks with one timestamp shared by every caller in the process.
 */
package com.alvavo.dailypay.utils

/**
 * 不能快速点击的工具类
 */
object NoFastClickUtils {
    private var lastClickTime: Long = 0
    private val spaceTime:Int = 1000 // 两次点击的间隔

    fun isAllowClick():Boolean{
        //当前系统时间（ms）
        val currentTime = System.currentTimeMillis()
        val isAllowClick: Boolean
        if(currentTime - lastClickTime > spaceTime){
            isAllowClick = true
        }else{
            isAllowClick = false
        }
        // Denied calls also reset the timestamp, so taps every 500 ms keep being refused until a
        // gap exceeds 1000 ms.
        lastClickTime = currentTime
        return isAllowClick
    }
}
