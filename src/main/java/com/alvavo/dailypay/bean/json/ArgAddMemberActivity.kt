package com.alvavo.dailypay.bean.json

class ArgAddMemberActivity {
    var UserId: String? = null
    var Name: String? = null
    var StartTime: String? = null
    var EndTime: String? = null
    /**
     * BenefitType is the only Int here and starts at 0.
     */
    var BenefitType = 0
    var Benefit: String? = null
    var CellingAmount: String? = null
    var FloorAmount: String? = null
}
