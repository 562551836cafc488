package com.alvavo.dailypay.bean.json

//{
//"BuyerType": "1",
// "TitleNo": "string",
// "TitleName": "string"
// }

class ResultFapiaoTitle (
  val BuyerType: String,
  val TitleName: String,
  val TitleNo: String
)
