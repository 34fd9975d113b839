package com.batch.android.messaging.view.a;

/**
 * Reads the values of style rules.
 */
public class b {
    /** The number in the value, or null when there is none. */
    public static Float b(String value) {
        try {
            return Float.valueOf(value.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
