/*
 * Holds an id and a name; data-class equality also compares isSelect, which defaults to false.
 */
package com.alvavo.dailypay.bean

data class DropDowmnBean(var id:Int , var name:String ,var isSelect:Boolean = false)
