/*
 * Trims the value and reads it with Float.valueOf; a null or unreadable value gives null, because
 * every runtime exception is caught.
 */
package com.batch.android.messaging.view.helper;

/**
 * Reads the values of style rules.
 */
public class StyleHelper {
    /** The number in the value, or null when there is none. */
    public static Float parseFloat(String value) {
        try {
            return Float.valueOf(value.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
