package kg.connecteasy.nestandroid.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    private val SERVER_DATE =
        Regex("""(\d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2})(?:\.(\d+))?(Z|[+-]\d{2}:?\d{2})?""")

    /**
     * Reads the server's ISO 8601 date text, e.g. "2019-03-01T12:30:00.123456+06:00" or
     * "2019-03-01T12:30:00Z". Any number of fraction digits is accepted (milliseconds are kept);
     * a text without a zone is taken as UTC.
     */
    fun convertToDate(createdAt: String): Date {
        val match = SERVER_DATE.find(createdAt)
            ?: throw IllegalArgumentException("Unparseable date: $createdAt")
        val (dateTime, fraction, zone) = match.destructured
        val millis = fraction.padEnd(3, '0').substring(0, 3)
        val offset = if (zone.isEmpty() || zone == "Z") "+0000" else zone.replace(":", "")
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse("$dateTime.$millis$offset")!!
    }
}
