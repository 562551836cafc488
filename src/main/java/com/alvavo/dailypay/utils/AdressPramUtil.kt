/*
 * Finds a region code in a tree of up to three levels and returns the joined area names along the
 * path plus the index at each level. The tree is scanned one level at a time: every top node
 * first, then every second-level child, then every third-level one. So a code that appears at two
 * depths resolves to the shallower match.
 */
package com.alvavo.dailypay.utils

import android.util.Log

import com.alvavo.dailypay.bean.json.ResultAdreeTree

object AdressPramUtil {
    /**
     * @param regionCode 要找的区域代码
     * @param addressBeans 目标树形结构
     */
    fun getAdressByRegincode(
        regionCode: String?,
        addressBeans: ResultAdreeTree?
    ): Array<String> {
        try {
            if (addressBeans != null) {
                for (i in addressBeans.indices) {
                    if (regionCode == addressBeans[i].areaCode)
                        // The first element is the name path and the rest are indices as strings.
                        // For example, a match at child 1 of top node 0 gives [topName+childName,
                        // "0", "1"], so callers can tell the depth from the array size.
                        return arrayOf(addressBeans[i].areaName, i.toString())
                }
            }
            if (addressBeans != null) {
                for (i in addressBeans.indices) {
                    val level2 = addressBeans[i].children
                    if (level2 != null)
                        for (ii in level2.indices){
                            if (regionCode== level2[ii].areaCode)
                                return arrayOf(addressBeans[i].areaName+ level2[ii].areaName, i.toString(), ii.toString())
                        }
                } }
            if (addressBeans != null) {
                for (i in addressBeans.indices) {
                    val level2 = addressBeans[i].children
                    if (level2 != null)
                        for (ii in level2.indices){
                            val level3=level2[ii].children
                            if(level3!=null){
                                for (i3 in level3.indices){
                                    if (regionCode == level3[i3].areaCode)
                                        return arrayOf(addressBeans[i].areaName + level2[ii].areaName+ level3[i3].areaName, i.toString(), ii.toString(),i3.toString())
                                } }
                        }
                } }
            // A single "-" means no match or a null tree. Any exception thrown during the scan
            // also ends in this same result.
            return arrayOf("-")
        } catch (e: Exception) {
            Log.i("test", "loo")
        }
        return arrayOf("-")
    }
}
