/*
 * Lets a styled view receive its style rules as a map from property name to value.
 */
package com.batch.android.messaging.view.styled;

import java.util.Map;

/**
 * A view that takes style rules, as property names and their values.
 */
public interface Styleable {
    void applyStyleRules(Map<String, String> attrs);
}
