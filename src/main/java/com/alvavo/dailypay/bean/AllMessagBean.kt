/*
 * Holds four non-null mutable strings for one message entry.
 */
package com.alvavo.dailypay.bean

class AllMessagBean (var title:String,
                    var content:String,
                    var danhao:String,
                    var maoney:String){
}
