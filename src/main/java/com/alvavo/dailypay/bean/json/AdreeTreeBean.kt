package com.alvavo.dailypay.bean.json

/**
 * 地址树节点：ResultAdreeTree 的元素（省，下挂市、区）
 */
typealias AdreeTreeBean = ProvinceBean
