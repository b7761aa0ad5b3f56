package lib.media.common.util.time;

import java.util.Locale;

/**
 * Formats media durations.
 */
public final class DurationUtil {

    private DurationUtil() {
    }

    // Milliseconds as "mm:ss", or "h:mm:ss" from one hour on; negative values count as 0.
    public static String formatDuration(long durationMs) {
        // Integer division drops partial seconds. For example, 59,999 ms gives "00:59".
        long totalSeconds = Math.max(0L, durationMs) / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0) {
            // 3,723,000 ms gives "1:02:03". Hours are not padded; minutes and seconds are.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
