/*
 * Holds the single string read from the ServiceUrl JSON key.
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultServiceUrl(@SerializedName("ServiceUrl") val serviceUrl: String)
