/*
 * Wraps the Category list that Gson reads from the JSON key "Categories".
 */
package com.alvavo.dailypay.bean.json

import com.google.gson.annotations.SerializedName

data class ResultDiscount(
    @SerializedName("Categories") val categories: List<Category>
)
