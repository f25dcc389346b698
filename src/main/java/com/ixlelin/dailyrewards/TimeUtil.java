package com.ixlelin.dailyrewards;

/** Formats durations for chat messages. */
public final class TimeUtil {

    private static final long[] UNIT_SECONDS = {86400L, 3600L, 60L, 1L};
    private static final String[] UNIT_NAMES = {"d", "h", "m", "s"};

    private TimeUtil() {
    }

    /**
     * A short duration such as {@code 1h 2m 3s}: largest unit first, zero units left out,
     * whole seconds only, and {@code 0s} for anything under a second.
     */
    public static String human(long millis) {
        long left = Math.max(0L, millis / 1000L);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < UNIT_SECONDS.length; i++) {
            long amount = left / UNIT_SECONDS[i];
            left %= UNIT_SECONDS[i];
            if (amount > 0) {
                out.append(out.length() == 0 ? "" : " ").append(amount).append(UNIT_NAMES[i]);
            }
        }
        return out.length() == 0 ? "0s" : out.toString();
    }
}
