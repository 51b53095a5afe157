// Stand-in for MobTools' ResHelper (com.mob.tools.utils, not served here): the called cast helper.
package com.mob.tools.utils;

public class ResHelper {
    private ResHelper() {
    }

    /** The value as the default's type, or the default when it is null or of another type. */
    @SuppressWarnings("unchecked")
    public static <T> T forceCast(Object value, T defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (defaultValue == null) {
            return (T) value;
        }
        if (defaultValue instanceof String) {
            return (T) String.valueOf(value);
        }
        return defaultValue.getClass().isInstance(value) ? (T) value : defaultValue;
    }
}
