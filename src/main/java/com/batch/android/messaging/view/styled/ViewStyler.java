/*
 * Walks the rule map once and sets a view's elevation and background colour from it. StyledButton
 * calls it after its own pass, and keys other than these two are ignored.
 */
package com.batch.android.messaging.view.styled;

import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.batch.android.messaging.view.helper.StyleHelper;

import java.util.Map;

/**
 * Applies the style rules that every view takes: elevation and background-color. Keys match in any
 * case; a value that does not parse changes nothing.
 */
public class ViewStyler {
    public static void apply(View view, Map<String, String> attrs) {
        for (Map.Entry<String, String> attr : attrs.entrySet()) {
            // Below Lollipop an elevation key falls through to the else-if, which does not match
            // it, so the key is ignored.
            if ("elevation".equalsIgnoreCase(attr.getKey()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Float value = StyleHelper.parseFloat(attr.getValue());
                if (value != null) {
                    view.setElevation(value);
                }
            } else if ("background-color".equalsIgnoreCase(attr.getKey())) {
                try {
                    // Color.parseColor takes forms such as #RRGGBB or a colour name. A null value
                    // throws on trim, and that exception is swallowed like a bad colour.
                    view.setBackgroundColor(Color.parseColor(attr.getValue().trim()));
                } catch (RuntimeException ex) {
                    // not a colour
                }
            }
        }
    }
}
