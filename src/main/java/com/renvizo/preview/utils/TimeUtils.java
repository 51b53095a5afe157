package com.renvizo.preview.utils;

import java.util.Calendar;
import java.util.TimeZone;

/** Time values of the colour-walk time dialog. */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** A usable capture time: after the epoch and not in the future. */
    public static boolean isValidTime(long timeMillis) {
        return timeMillis > 0 && timeMillis <= System.currentTimeMillis();
    }

    /**
     * The wall-clock part of an instant in the given zone, as milliseconds since midnight: fields
     * 1 keeps the hour, 2 hour and minute, 3 hour, minute and second. A null calendar is made for
     * the zone.
     */
    public static long convertTime(Calendar calendar, int fields, long timeMillis, TimeZone zone) {
        Calendar c = calendar != null ? calendar : Calendar.getInstance(zone);
        c.setTimeZone(zone);
        c.setTimeInMillis(timeMillis);
        long result = c.get(Calendar.HOUR_OF_DAY) * 3600_000L;
        if (fields >= 2) {
            result += c.get(Calendar.MINUTE) * 60_000L;
        }
        if (fields >= 3) {
            result += c.get(Calendar.SECOND) * 1000L;
        }
        return result;
    }
}
