package com.alvavo.dailypay.bean

/**
 * 保存已使用的订单号实体类
 */
class OrderNoUsedBean (
        val orderNo : String ,
        val printTime : Long
)
