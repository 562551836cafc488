/*
 * Gson-mapped record of one member activity: its benefit, amount bounds, time window and status.
 * Times and amounts stay raw strings, so comparisons need parsing first.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

/**
 * StatusName has no annotation, so Gson reads it from a JSON key spelled exactly StatusName.
 */
data class ResultMemberActivityList(@SerializedName("BenefitType") val benefitType:Int,
                               @SerializedName("EndTime") val endTime:String,
                               @SerializedName("Benefit") val benefit :String,
                               @SerializedName("FloorAmount") val floorAmount : String,
                               @SerializedName("CellingAmount") val cellingAmount : String,
                               @SerializedName("Id") val id :Int,
                               @SerializedName("Name") val name :String,
                               @SerializedName("StartTime") val startTime :String,
                               @SerializedName("Status") val status :Int,
                               val StatusName :String)
