/*
 * Converts between Date and UTC text in one fixed pattern, using java.time on API 26 and above and
 * SimpleDateFormat on older versions.
 */
package io.tormera.sdk

import android.os.Build
import java.text.SimpleDateFormat
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.ZonedDateTime
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Dates as ISO 8601 UTC text, e.g. 2024-05-01T10:00:00Z. */
object Iso8601Dates {
fun formatIso8601(date: Date): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        ISO8601DateTimeFormatter.format(date.toInstant())
    } else {
        // A formatter is built on each call because SimpleDateFormat keeps mutable state; the Z is
        // literal text, so the zone is forced to UTC.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        sdf.format(date)
    }
}

fun parseIso8601(value: String): Date = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    // The input must match the pattern exactly; text with fractional seconds or an offset such as
    // +02:00 fails to parse.
    val zonedDateTime = ZonedDateTime.parse(value, ISO8601DateTimeFormatter)
    Date.from(zonedDateTime.toInstant())
} else {
    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    // On text that does not match, parse throws ParseException; the !! covers its nullable return
    // type.
    sdf.parse(value)!!
}

/**
 * withZone(UTC) supplies the zone that the pattern lacks, so Instants can be formatted and text
 * can be parsed.
 */
private val ISO8601DateTimeFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).withZone(ZoneOffset.UTC)
}
