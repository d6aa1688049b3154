/*
 * toUnixSeconds truncates toward zero: 1999 ms gives 1, and -1500 ms gives -1 rather than -2.
 */
package app.util.date;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import org.junit.Test;

public class DateUtilsTest {
    @Test
    public void toUnixSecondsTruncatesMillisecondsTowardZero() {
        assertEquals(1, DateUtils.toUnixSeconds(new Date(1999)));
        assertEquals(-1, DateUtils.toUnixSeconds(new Date(-1500)));
    }
}
