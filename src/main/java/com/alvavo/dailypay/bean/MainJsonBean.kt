/*
 * Pairs an Int id and an Int image with nullable text.
 */
package com.alvavo.dailypay.bean

 class MainJsonBean(var id:Int,var image:Int,var text:String?){
}
