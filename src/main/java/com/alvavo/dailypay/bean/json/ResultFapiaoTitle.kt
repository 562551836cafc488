package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

//{
//"BuyerType": "1",
// "TitleNo": "string",
// "TitleName": "string"
// }

class ResultFapiaoTitle (
  @SerializedName("BuyerType") val buyerType: String,
  @SerializedName("TitleName") val titleName: String,
  @SerializedName("TitleNo") val titleNo: String
)
