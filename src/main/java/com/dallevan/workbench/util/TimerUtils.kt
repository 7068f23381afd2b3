/*
 * Formats the current or a given time with fixed SimpleDateFormat patterns and maps weekdays to
 * Chinese names or English three-letter abbreviations. Each call builds its own formatter, so
 * nothing is shared between calls; output follows the device's default time zone.
 */
package com.dallevan.workbench.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object TimerUtils {



    @JvmStatic
    fun getTimer10():String{
        val date = Date()
        val sdf = SimpleDateFormat("yyyy.MM.dd")
        // Gives the dotted date, one space, then the full Chinese weekday from getWeekDay(Date).
        return sdf.format(date) +" "+ getWeekDay(date)
    }

    fun getWeekDay(date: Date): String {
        val cal = Calendar.getInstance()
        cal.time = date

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the else branch only ever receives
        // Saturday.
        return when (cal.get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY -> "星期日"
            Calendar.MONDAY -> "星期一"
            Calendar.TUESDAY -> "星期二"
            Calendar.WEDNESDAY -> "星期三"
            Calendar.THURSDAY -> "星期四"
            Calendar.FRIDAY -> "星期五"
            else -> "星期六"
        }
    }

    fun getWeekDay(date: String?,isUpCase:Boolean = false): String {
        var d: Date? = null
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            // parse reads only a leading yyyy-MM-dd, so trailing text such as a time is ignored; a
            // null or non-matching input throws and is swallowed, leaving d null.
            d = sdf.parse(date)
        }catch (e:Exception){}
        // 解析失败时使用当前日期
        val cal = Calendar.getInstance()
        cal.time = d ?: Date()

        // isUpCase selects the uppercase English abbreviations; otherwise the short Chinese forms
        // are returned.
        if(isUpCase){
            return when (cal.get(Calendar.DAY_OF_WEEK)) {
                Calendar.SUNDAY -> "SUN"
                Calendar.MONDAY -> "MON"
                Calendar.TUESDAY -> "TUE"
                Calendar.WEDNESDAY -> "WED"
                Calendar.THURSDAY -> "THU"
                Calendar.FRIDAY -> "FRI"
                else -> "SAT"
            }
        }else{
            return when (cal.get(Calendar.DAY_OF_WEEK)) {
                Calendar.SUNDAY -> "周日"
                Calendar.MONDAY -> "周一"
                Calendar.TUESDAY -> "周二"
                Calendar.WEDNESDAY -> "周三"
                Calendar.THURSDAY -> "周四"
                Calendar.FRIDAY -> "周五"
                else -> "周六"
            }
        }
    }


    fun getTimer0():String{
        val date = Date()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return sdf.format(date)
    }
    fun getTimer2():String{
        val date = Date()
        val sdf = SimpleDateFormat("yyMMdd")
        return sdf.format(date)
    }
    fun getTimer1():String{
        val date = Date()
        val sdf = SimpleDateFormat("MM.dd")
        return sdf.format(date)
    }
    fun getTimer4(time:Long):String{
        // A time of 0 means now rather than the epoch; any other value is read as epoch
        // milliseconds.
        val date = if(time == 0.toLong()) Date() else Date(time)
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return sdf.format(date)
    }
}
