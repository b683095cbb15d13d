package io.tormera.sdk

import android.os.Build
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun Date.formatIso8601(): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        ISO8601DateTimeFormatter.format(this.toInstant())
    } else {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        sdf.format(this)
    }
}

fun String.parseIso8601(): Date = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    val zonedDateTime = ZonedDateTime.parse(this, ISO8601DateTimeFormatter)
    Date.from(zonedDateTime.toInstant())
} else {
    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    sdf.parse(this)!!
}
