package com.batch.android.messaging.view.d;

import android.graphics.Color;
import android.os.Build;
import android.view.View;

import java.util.Map;

/**
 * Applies the style rules that every view takes: elevation and background-color. Keys match in any
 * case; a value that does not parse changes nothing.
 */
public class e {
    public static void a(View view, Map<String, String> attrs) {
        for (Map.Entry<String, String> attr : attrs.entrySet()) {
            if ("elevation".equalsIgnoreCase(attr.getKey()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Float value = com.batch.android.messaging.view.a.b.b(attr.getValue());
                if (value != null) {
                    view.setElevation(value);
                }
            } else if ("background-color".equalsIgnoreCase(attr.getKey())) {
                try {
                    view.setBackgroundColor(Color.parseColor(attr.getValue().trim()));
                } catch (RuntimeException ex) {
                    // not a colour
                }
            }
        }
    }
}
