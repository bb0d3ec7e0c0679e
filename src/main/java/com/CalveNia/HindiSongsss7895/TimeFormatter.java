package com.CalveNia.HindiSongsss7895;

import java.util.Locale;

/**
 * Formats play times for the music controls.
 */
final class TimeFormatter {
    private TimeFormatter() {
    }

    /**
     * Formats milliseconds as "m:ss", or as "h:mm:ss" from one hour on. For example 65000 gives
     * "1:05" and 3723000 gives "1:02:03". Negative times give "0:00".
     */
    static String format(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
