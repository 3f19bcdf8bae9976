// Stand-in for the maker's common library (com.sbox.common.utils): date formatting and parsing
// in the local time zone.
package com.sbox.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {

    fun format(timeMs: Long, pattern: String = "HH:mm"): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timeMs))

    /** "HH:mm - HH:mm", with the start's day and month in front when [withDate] is set. */
    fun formatRange(startMs: Long, endMs: Long, withDate: Boolean): String =
        (if (withDate) format(startMs, "dd/MM ") else "") + format(startMs) + " - " + format(endMs)

    /** Epoch milliseconds of [text] read with [pattern]; throws when the text does not match. */
    fun parse(text: String, pattern: String): Long =
        SimpleDateFormat(pattern, Locale.US).parse(text).time
}
