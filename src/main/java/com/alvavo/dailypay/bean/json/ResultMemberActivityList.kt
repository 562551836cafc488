package com.alvavo.dailypay.bean.json

/**
 * Amount limits arrive as text, so parse FloorAmount and CellingAmount before comparing them as
 * numbers.
 */
data class ResultMemberActivityList(val BenefitType:Int,
                               val EndTime:String,
                               val Benefit :String,
                               val FloorAmount : String,
                               val CellingAmount : String,
                               val Id :Int,
                               val Name :String,
                               val StartTime :String,
                               val Status :Int,
                               val StatusName :String)
