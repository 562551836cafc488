/*
 * Gson-mapped arguments for a member activity: owner, name, time window, and a benefit whose kind
 * is an Int code defaulting to 0, with amounts kept as strings.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

class ArgAddMemberActivity {
    @SerializedName("UserId") var userId: String? = null
    @SerializedName("Name") var name: String? = null
    @SerializedName("StartTime") var startTime: String? = null
    @SerializedName("EndTime") var endTime: String? = null
    @SerializedName("BenefitType") var benefitType = 0
    @SerializedName("Benefit") var benefit: String? = null
    @SerializedName("CellingAmount") var cellingAmount: String? = null
    @SerializedName("FloorAmount") var floorAmount: String? = null
}
