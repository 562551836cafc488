/*
 * Formats a "yyyy-MM-dd HH:mm" string as a short display label by comparing its date with today.
 */
package com.alvavo.dailypay.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 时间工具类
 */
object TimeUtils {

    fun getTimestampString(paramDate: String): String {
        val df1 = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        val df2 = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        // Throws ParseException when the text does not match "yyyy-MM-dd HH:mm".
        val date = df1.parse(paramDate)
        // For 09:30 today the label is "09:30", and for yesterday it is "昨天 09:30". For an earlier
        // day this year the pattern is "MM月dd日 HH:mm", and for another year the time is dropped.
        // The year is tested first, so a yesterday that falls in the previous year gets the year
        // form.
        val sdf: String = if (Date().year == date.year) {
            if (df2.format(date) == df2.format(Date())) {
                "HH:mm"
            } else if (isYesterday(paramDate)) {
                "昨天 HH:mm"
            } else {
                "MM月dd日 HH:mm"
            }
        } else {
            "yyyy年MM月dd日"
        }
        return SimpleDateFormat(sdf, Locale.CHINA).format(date)
    }

    private fun isYesterday(paramDate: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        calendar.add(Calendar.DATE, -1)
        val todayDate = calendar.time

        // Only the text before the first space is compared, so the input must be zero-padded like
        // yyyy-MM-dd.
        return sdf.format(todayDate) == paramDate.split(" ")[0]
    }

    private fun differentDaysByMillisecond(date1: Date, date2: Date): Int {
        // Integer division truncates toward zero, so 36 hours apart gives 1.
        return ((date2.time - date1.time) / (1000 * 3600 * 24)).toInt()
    }
}
