/*
 * Turns timeline positions, given in microseconds (or milliseconds for formatMillis), into
 * clock-style strings. Each method splits the value by truncating integer division into total
 * seconds, minutes and hours, then reduces minutes and seconds modulo 60. It then picks a pattern
 * from the total milliseconds, so leading fields appear or gain zero padding as the duration
 * grows. The variants differ only in how a value under one second prints, in whether tenths are
 * appended and in whether a leading "0:" appears. Locale.ENGLISH keeps the digits ASCII on every
 * device, and no state is shared between calls.
 */
package com.jalralin.utils;

import java.util.Locale;

public class TimeFormatter {

    /**
     * @param  us the play time in microseconds of the timeline
     * @return a formatted play time like ":01" ":15", "1:24", "1:18:04"
     */
    public static String formatSeconds(long us) {
        // Example: us = 84,600,000 gives ms 84,600, then s 84 and m 1, which become m 1 and s 24
        // after the modulo steps; the result is "1:24".
        long ms = us / 1000;
        int s = (int)(ms / 1000);  // s
        int m = s / 60;      // min
        int h = m / 60;      // hour
        m %= 60;
        s %= 60;

        String formattedString;
        // Any value under one full second, including 0, prints ":01" rather than ":00", so a very
        // short clip never shows as empty.
        if (h == 0 && m == 0 && s == 0) {
            formattedString = String.format(Locale.ENGLISH, ":01");

        } else if (ms < 60000) {
            formattedString = String.format(Locale.ENGLISH, ":%02d", s);

        } else if (ms >= 60000 && ms < 3600000) {
            formattedString = String.format(Locale.ENGLISH, "%d:%02d", m, s);

        } else {
            // From one hour up, hours are not padded: 4,684,000,000 us gives h 1, m 18, s 4 and
            // prints "1:18:04".
            formattedString = String.format(Locale.ENGLISH, "%d:%02d:%02d", h, m, s);
        }

        return formattedString;
    }

    /**
     * @return a formatted play time like "0:01" "0:15", "1:24", "1:18:04"
     */
    public static String formatMillis(long ms) {
        // Scales to microseconds so the two entry points share one rule set; for example, 1500 ms
        // becomes 1,500,000 us and prints "0:01".
        return formatMicros(ms * 1000);
    }

    /**
     * @return a formatted play time like "0:01" "0:15", "1:24", "1:18:04"
     */
    public static String formatMicros(long us) {
        long ms = us / 1000;
        // Dividing us by 1,000,000 gives the same truncated seconds as ms / 1000, because both
        // divisions round toward zero.
        int s = (int)(us / 1000000);  // s
        int m = s / 60;               // min
        int h = m / 60;               // hour
        m %= 60;
        s %= 60;

        String formattedString;
        // Anything below one second is shown as one second, so 0 and 999,999 us both print "0:01".
        if (h == 0 && m == 0 && s == 0) {
            s = 1;
        }

        if (ms < 60000) {
            formattedString = String.format(Locale.ENGLISH, "0:%02d", s);

        } else if (ms >= 60000 && ms < 600000) {
            formattedString = String.format(Locale.ENGLISH, "%d:%02d", m, s);

        } else if (ms >= 600000 && ms < 3600000) {
            formattedString = String.format(Locale.ENGLISH, "%02d:%02d", m, s);

        } else if (ms >= 3600000 && ms < 36000000) {
            formattedString = String.format(Locale.ENGLISH, "%d:%02d:%02d", h, m, s);

        } else if (ms >= 36000000) {
            formattedString = String.format(Locale.ENGLISH, "%02d:%02d:%02d", h, m, s);

        } else {
            formattedString = String.format(Locale.ENGLISH, "%02d:%02d:%02d", h, m, s);
        }
        return formattedString;
    }

    /**
     * @return a formatted play time like "0:15.3", "1:24.6", "1:18:04.5"
     */
    public static String formatWithTenths(long us) {
        long ms = us / 1000;
        int s  = (int)(ms / 1000);                        // s
        int m  = s / 60;                                  // min
        int h  = m / 60;                                  // hour
        // The tenths digit is taken while s still holds the total seconds, before the modulo
        // below. For example, ms 84,650 gives s 84 and mm (84,650 - 84,000) / 100 = 6, so the
        // result is "1:24.6"; if the modulo ran first, the subtraction would be wrong from one
        // minute up.
        int mm = (int)(ms - s * 1000) / 100;              // tenths of a second
        m %= 60;
        s %= 60;

        String formattedString;
        if (h == 0 && m == 0 && s == 0) {
            s = 0;
        }

        if (ms < 60000) {
            // Tenths are truncated, not rounded: 15,390 ms prints "0:15.3".
            formattedString = String.format(Locale.ENGLISH, "0:%02d.%d", s, mm);

        } else if (ms >= 60000 && ms < 600000) {
            formattedString = String.format(Locale.ENGLISH, "%d:%02d.%d", m, s, mm);

        } else if (ms >= 600000 && ms < 3600000) {
            formattedString = String.format(Locale.ENGLISH, "%02d:%02d.%d", m, s, mm);

        } else if (ms >= 3600000 && ms < 36000000) {
            formattedString = String.format(Locale.ENGLISH, "%d:%02d:%02d.%d", h, m, s, mm);

        } else if (ms >= 36000000) {
            formattedString = String.format(Locale.ENGLISH, "%02d:%02d:%02d.%d", h, m, s, mm);

        } else {
            formattedString = String.format(Locale.ENGLISH, "%02d:%02d:%02d.%d", h, m, s, mm);
        }
        return formattedString;
    }

    /**
     * @return a formatted play time like "0:00" "0:15", "1:24", "1:18:04"
     */
    public static String formatWithoutTenths(long us) {
        // This uses the same layout as formatMicros, except that a value under one second keeps s
        // at 0, so 300,000 us prints "0:00".
        long ms = us / 1000;
        int s  = (int)(ms / 1000);                        // s
        int m  = s / 60;                                  // min
        int h  = m / 60;                                  // hour
        int mm = (int)(ms - s * 1000) / 100;              // tenths of a second
        m %= 60;
        s %= 60;

        String formattedString;
        if (h == 0 && m == 0 && s == 0) {
            s = 0;
        }

        if (ms < 60000) {
            formattedString = String.format(Locale.ENGLISH, "0:%02d", s);

        } else if (ms >= 60000 && ms < 600000) {
            formattedString = String.format(Locale.ENGLISH, "%d:%02d", m, s);

        } else if (ms >= 600000 && ms < 3600000) {
            formattedString = String.format(Locale.ENGLISH, "%02d:%02d", m, s);

        } else if (ms >= 3600000 && ms < 36000000) {
            formattedString = String.format(Locale.ENGLISH, "%d:%02d:%02d", h, m, s);

        } else if (ms >= 36000000) {
            formattedString = String.format(Locale.ENGLISH, "%02d:%02d:%02d", h, m, s);

        } else {
            formattedString = String.format(Locale.ENGLISH, "%02d:%02d:%02d", h, m, s);
        }
        return formattedString;
    }

    /**
     * @return a formatted play time like "0:01" "0:15", "1:24", "1:18:04"
     */
    public static String formatWithTenthsMinOne(long us) {
        // Despite the name, no tenths are printed. The output matches formatMicros, with values
        // under one second raised to "0:01".
        long ms = us / 1000;
        int s  = (int)(ms / 1000);                        // s
        int m  = s / 60;                                  // min
        int h  = m / 60;                                  // hour
        int mm = (int)(ms - s * 1000) / 100;              // tenths of a second
        m %= 60;
        s %= 60;

        String formattedString;
        if (h == 0 && m == 0 && s == 0) {
            s = 1;
        }

        if (ms < 60000) {
            formattedString = String.format(Locale.ENGLISH, "0:%02d", s);

        } else if (ms >= 60000 && ms < 600000) {
            formattedString = String.format(Locale.ENGLISH, "%d:%02d", m, s);

        } else if (ms >= 600000 && ms < 3600000) {
            formattedString = String.format(Locale.ENGLISH, "%02d:%02d", m, s);

        } else if (ms >= 3600000 && ms < 36000000) {
            formattedString = String.format(Locale.ENGLISH, "%d:%02d:%02d", h, m, s);

        } else if (ms >= 36000000) {
            formattedString = String.format(Locale.ENGLISH, "%02d:%02d:%02d", h, m, s);

        } else {
            formattedString = String.format(Locale.ENGLISH, "%02d:%02d:%02d", h, m, s);
        }
        return formattedString;
    }
}
