/*
 * Reads every event row from the device calendar provider, newest start time first, and logs each
 * event's id, title, start, end and description. The cursor is closed in a finally block, so it is
 * released even if reading a row throws.
 */
package com.dallevan.workbench.util.system

import android.content.Context
import android.database.Cursor
import android.provider.CalendarContract

import com.dallevan.workbench.util.MLog

object CalendarUtils {

    const val CALENDER_URL =  "content://com.android.calendar/calendars"
    const val CALENDER_EVENT_URL = "content://com.android.calendar/events"
    const val CALENDER_REMINDER_URL =  "content://com.android.calendar/reminders"

    fun readCalendarEvents(context: Context) {
        val cr = context.contentResolver
        val projection = arrayOf("_id", CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.DESCRIPTION)
        // The query can return a null cursor. In that case the loop below is skipped and the
        // null-safe close does nothing.
        val cur: Cursor? = cr.query(CalendarContract.Events.CONTENT_URI, projection, null, null, "${CalendarContract.Events.DTSTART} DESC")
        try {
        // moveToFirst returns false when the result is empty. The do-while therefore runs only
        // when at least one row exists.
        if (cur != null && cur.moveToFirst()){
            do {
                val _id: String = cur.getString(cur.getColumnIndex("_id"))
                // Title and description can be null in the provider, so each is replaced by an
                // empty string before logging.
                val title: String = cur.getString(cur.getColumnIndex(CalendarContract.Events.TITLE)) ?: ""
                val dtstart = cur.getLong(cur.getColumnIndex(CalendarContract.Events.DTSTART))
                val dtend = cur.getLong(cur.getColumnIndex(CalendarContract.Events.DTEND))
                val des: String = cur.getString(cur.getColumnIndex(CalendarContract.Events.DESCRIPTION)) ?: ""
                MLog.v("数据", title, _id, dtstart, dtend, des)
            }while (cur.moveToNext())
        }
        } finally {
        //关闭游标
        cur?.close()
        }
    }
}
