package com.alvavo.dailypay.bean.json

/*省ProvinceBean类*/
data class ProvinceBean(
        val areaCode: String,
        val areaName: String,
        var children: ArrayList<CityBean>?,
        val id: Int,
        val isHide: Boolean,
        val parentId: Int,
        var status: Boolean
)
