// Stand-in for the Hikvision video player library (not served here): converts between ISO 8601 times and Calendar/milliseconds.
package com.hikvision.open.app;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarUtil {
    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"};

    /** Milliseconds since the epoch for an ISO 8601 time, or 0 when it cannot be read. */
    public static long yyyy_MM_dd_T_HH_mm_SSSZToLong(String time) {
        if (time == null) return 0;
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(time.trim()).getTime();
            } catch (ParseException ignored) {
            }
        }
        return 0;
    }

    public static String calendarToyyyy_MM_dd_T_HH_mm_SSSZ(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERNS[0], Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}
