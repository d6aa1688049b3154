/*
 * Converts a Date to whole seconds since the Unix epoch.
 */
package app.util.date;

import java.util.Date;

public class DateUtils {
    public static long toUnixSeconds(Date date) {
        // Integer division drops the milliseconds: 1,500 ms becomes 1 second.
        return date.getTime() / 1_000;
    }
}
