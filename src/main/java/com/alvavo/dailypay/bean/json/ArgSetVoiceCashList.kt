/*
 * Pairs one cashid string with a nullable list of Int ids.
 */
package com.alvavo.dailypay.bean.json

import java.util.ArrayList

class ArgSetVoiceCashList {
    var cashid: String? = null
    var includeCashIds: ArrayList<Int>? = null
}
