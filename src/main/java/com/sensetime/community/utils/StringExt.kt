package com.sensetime.community.utils

import com.renvizo.common.utils.AppUtils
import com.sensetime.community.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.floor

/**
 * 数字格式化为以k和w表示的字符串格式，如1025则输出为1.0k
 * @receiver Int? 点赞、收藏等数字的数值
 * @return String 表示数值的字符串，/w 小数点后一位，1w = 10000
 */
fun Int?.count(): String {
    return when {
        this == null -> "0"
        this < 1000 -> "$this"
        this < 10000 -> {
            // Flooring truncates rather than rounds, e.g. 1099 becomes 10 hundreds, 1.0, and
            // prints "1.0k".
            String.format("%.1fk", floor((this / 100f).toDouble()).toFloat() / 10)
        }
        else -> {
            // 10000 and above use tens of thousands, e.g. 15999 becomes floor(15.999)=15, 1.5, and
            // prints "1.5w". String.format uses the default locale, so the decimal mark can vary.
            String.format("%.1fw", floor((this / 1000f).toDouble()).toFloat() / 10)
        }
    }
}

/**
 * 过滤字符串中的回车符、换行符、空格和全角空格
 * @receiver String 要处理的字符串
 * @return String 处理完后的字符串
 */
fun String.filterSpaceAndNewLine(): String {
    if (isEmpty()) {
        return ""
    }
    // The class covers newline, carriage return, ASCII space and full-width space; tabs are kept.
    return replace("[\\n\\r 　]+".toRegex(), "")
}

/**
 * 是否是Http链接
 * @receiver String?
 * @return Boolean
 */
fun String?.isHttpOrHttps(): Boolean {
    // Any text starting with "http" matches, so the "https" check never adds a case.
    return this?.trim()?.startsWith("http") == true || this?.trim()?.startsWith("https") == true
}

/**
 * 距离当前时间的文字描述
 * 最小单位为分钟，间隔小于 justNowMinutes 分钟时显示刚刚，最大单位为天，超过3天显示实际时间
 */
fun Long?.pastTimeDurationUntilNow(justNowMinutes: Int = 3): String {
    val timeNow = System.currentTimeMillis()

    return if (this != null) {
        // A timestamp in the future gives a negative gap, which falls into the "just now" branch.
        return (timeNow - this).let {
            return when {
                it < (60 * 1000L * justNowMinutes) -> {
                    AppUtils.appContext().resources.getString(R.string.community_text_comment_time_just_now)
                }

                it < (60 * 1000 * 60) -> {
                    AppUtils.appContext().resources.getString(
                        R.string.community_text_comment_time_minutes, (it / (60 * 1000)).toString()
                    )
                }

                it < (60 * 1000 * 60 * 24) -> {
                    AppUtils.appContext().resources.getString(
                        R.string.community_text_comment_time_hours,
                        (it / (60 * 1000 * 60)).toString()
                    )
                }

                // At 3 days or more, the date is shown as month-day only, with no year.
                it < (60 * 1000 * 60 * 24 * 3) -> {
                    AppUtils.appContext().resources.getString(
                        R.string.community_text_comment_time_day,
                        (it / (60 * 1000 * 60 * 24)).toString()
                    )
                }

                else -> SimpleDateFormat("MM-dd", Locale.getDefault()).format(
                    Date(this)
                )
            }
        }
    } else {
        // A null time is also shown as "just now".
        AppUtils.appContext().resources.getString(R.string.community_text_comment_time_just_now)
    }
}

/**
 * 去除第一行中的所有空格，其余行保持不变
 * @receiver String
 * @return String
 */
fun String.removeLeadingSpaces(): String {
    // lines() always returns at least one element, so first() is safe even on an empty string. The
    // result has no added "\n" when there is only one line.
    return lines().drop(1).joinToString("\n").let {
        if (lines().size > 1) "${lines().first().replace(" ", "")}\n$it" else lines().first().replace(" ", "")
    }
}
