/*
 * Formats counts into short strings with a k or w suffix, and turns a timestamp into a relative
 * label (just now, minutes, hours, days) or a calendar date. The object holds no state, but
 * formatTime reads the system clock and string resources, so its result depends on the current
 * time and locale.
 */
package com.sensetime.community.utils

import android.content.Context
import com.renvizo.common.utils.AppUtils
import com.sensetime.community.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

object CommunityFormatUtils {

    private const val MONTH_DAY = "MM-dd"
    private const val YEAR_MONTH_DAY = "yyyy-MM-dd"

    fun formatCount(count: Int): String {
        return formatCount(count.toLong())
    }

    fun formatCount(count: Long): String {
        return if (count <= 0) {
            "0"
        } else if (count < 1000) {
            count.toString()
        } else if (count < 10000) {
            val step = 500
            // The count is floored to a multiple of 500 before dividing, so 1749 gives 1500 and
            // prints 1.5k; String.format uses the default locale, which may print a comma as the
            // decimal mark.
            String.format("%.1fk", count / step * step / 1000.0)
        } else {
            val step = 1000
            // The count is floored to a multiple of 1000 first, so 12345 gives 12000 and prints
            // 1.2w.
            String.format("%.1fw", count / step * step / 10000.0)
        }
    }

    fun formatTime(context: Context, timeMills: Long):String {
        val currentTimeMillis = System.currentTimeMillis()
        val timeS = currentTimeMillis - timeMills
        return if (timeS > 0) {
            when {
                // 180000 ms is three minutes, so the minutes branch never shows fewer than 3.
                timeS < 180000 -> {
                    context.getString(R.string.community_format_time_just_now)
                }
                timeS < 3600000 -> {
                    AppUtils.getAppContext().resources.getString(R.string.community_format_time_minutes, (timeS / 60000).toString())
                }
                timeS < 3600000 * 24 -> {
                    AppUtils.getAppContext().resources.getString(R.string.community_format_time_hours, (timeS / 3600000).toString())
                }
                timeS < 3600000 * 24 * 7 -> {
                    // The result is whole days, so it is 1 to 6 here; from seven days on, a date
                    // is shown.
                    AppUtils.getAppContext().resources.getString(R.string.community_format_time_day, (timeS / 3600000 / 24).toString())
                }
                else -> {
                    val sdTime = Date(timeMills)
                    val curTime = Date(currentTimeMillis)
                    // Date.year is the local-time year minus 1900, which is enough to compare
                    // years; dates in the current year drop the year.
                    val sdf = if (sdTime.year == curTime.year) SimpleDateFormat(MONTH_DAY, Locale.getDefault())
                    else SimpleDateFormat(YEAR_MONTH_DAY, Locale.getDefault())
                    sdf.format(sdTime)
                }
            }
        } else if (abs(timeS) < 180000) {
            // A timestamp up to three minutes in the future still counts as just now; anything
            // further ahead falls through to a plain date.
            context.getString(R.string.community_format_time_just_now)
        } else {
            val sdTime = Date(timeMills)
            val curTime = Date(currentTimeMillis)
            val sdf = if (sdTime.year == curTime.year) SimpleDateFormat(MONTH_DAY, Locale.getDefault())
            else SimpleDateFormat(YEAR_MONTH_DAY, Locale.getDefault())
            sdf.format(sdTime)
        }
    }

}
