/*
 * Pairs a String total_count with a nullable cashListBean list.
 */
package com.alvavo.dailypay.bean.json

import java.util.ArrayList

data class ResultCashList(var total_count:String,var list: ArrayList<cashListBean>?)
