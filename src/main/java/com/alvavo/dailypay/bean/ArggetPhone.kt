/*
 * Holds one nullable cashid string, null until assigned after construction.
 */
package com.alvavo.dailypay.bean

class ArggetPhone {
  var cashid:String? =null
}
