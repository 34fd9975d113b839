package com.batch.android.messaging.view.d;

import java.util.Map;

/**
 * A view that takes style rules, as property names and their values.
 */
public interface d {
    void a(Map<String, String> attrs);
}
