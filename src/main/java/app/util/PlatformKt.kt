/*
 * Gathers platform helpers: GMT and local calendars, thread access, the current time, and number
 * and currency formatting built on java.text.
 */
@file:JvmName("PlatformKt")

package app.util

import java.text.NumberFormat
import java.util.Currency
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

import async.TaskDispatcher
import async.TaskDispatchers
import async.TaskScope
import async.TaskScopes
import rs.lib.mp.thread.ThreadController
import rs.lib.mp.thread.Threads
import time.CalendarDate

private val scope: TaskScope = TaskScopes.newScope()

/**
 * GMT zone and English locale keep the calendar independent of the device's zone and language.
 */
fun newGmtCalendar(): CalendarDate = CalendarDate(GregorianCalendar(TimeZone.getTimeZone("GMT"), Locale.ENGLISH))

fun newLocalCalendar(): CalendarDate = CalendarDate(GregorianCalendar(Locale.ENGLISH))

fun getWorkerThread(): ThreadController = Threads.workerThread()

fun getThreadId(): Long = Thread.currentThread().id

fun getThreadName(): String = Thread.currentThread().toString()

fun nowMillis(): Long = System.currentTimeMillis()

fun formatCompact(n: Long): String = Magnitude.fromValue(n).format(n)

fun formatCurrency(currencyCode: String, revenuePerMinute: Long): String {
    // An unknown code leaves USD as the currency.
    var currency: Currency = Currency.getInstance("USD")
    try {
        currency = Currency.getInstance(currencyCode)
    } catch (e: java.lang.IllegalArgumentException) {
    }
    // Input is divided by 12 and by a million: 600,000,000 becomes 50.0 and prints with no
    // decimals since it is at least 10, while 60,000,000 becomes 5.0 and keeps up to two.
    val revenuePerMinuteRev = (revenuePerMinute / 12.0 / 1e6)
    val decimalFormat: NumberFormat = NumberFormat.getCurrencyInstance()
    decimalFormat.maximumFractionDigits = 2
    if (revenuePerMinuteRev >= 10) decimalFormat.maximumFractionDigits = 0
    decimalFormat.currency = currency
    val text = decimalFormat.format(revenuePerMinuteRev)
    // When the three-letter code is directly followed by another character, a space is put after
    // every occurrence of the code.
    val pos = text.indexOf(currencyCode)
    if (pos != -1 && currencyCode.length == 3 && pos + currencyCode.length < text.length && text[pos + currencyCode.length] != ' ') {
        return text.replace(currencyCode, "$currencyCode ")
    }
    return text
}

/**
 * Locale.US keeps a dot as the decimal separator on any device locale.
 */
fun formatDouble(value: Double, format: String): String = String.format(Locale.US, format, value)

fun getDefaultSink(): TaskDispatcher = TaskDispatchers.shared

fun isEnabled(): Boolean = true

fun getMainThreadPool(): ThreadController = Threads.mainThread()

/**
 * Exposed to Java as workerThread() and mainThreadPool().
 */
val workerThread: ThreadController? @JvmName("workerThread") get() = getWorkerThread()

val mainThreadPool: ThreadController @JvmName("mainThreadPool") get() = getMainThreadPool()
