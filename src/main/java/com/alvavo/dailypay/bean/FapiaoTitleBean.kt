/*
 * buyerType and fapiaoKind are required nullable strings; titleName and titleNo default to null.
 */
package com.alvavo.dailypay.bean

class FapiaoTitleBean(var buyerType:String?,var fapiaoKind:String?,var titleName:String?=null,var titleNo:String?=null){
}
