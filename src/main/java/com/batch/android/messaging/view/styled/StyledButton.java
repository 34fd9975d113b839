/*
 * A compat button that takes style rules. An elevation of exactly zero first drops the button's
 * state list animator. ViewStyler then applies the rules shared by every view, such as elevation
 * and background colour, to the same map.
 */
package com.batch.android.messaging.view.styled;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.batch.android.messaging.view.helper.StyleHelper;

import java.util.Map;

public class StyledButton extends AppCompatButton implements Styleable
{
    /**
     * The three constructors pass straight to AppCompatButton, so the button can be built from
     * code or inflated from XML, with or without a default style.
     */
    public StyledButton(Context context)
    {
        super(context);
    }
    
    public StyledButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public StyledButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void applyStyleRules(Map<String, String> attrs)
    {
        // Elevation is handled only from Lollipop on, where setStateListAnimator exists. Keys
        // match in any case.
        for (Map.Entry<String, String> attr : attrs.entrySet())
        {
            if ("elevation".equalsIgnoreCase(attr.getKey()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // parseFloat trims the text, so " 0 " counts as zero. Unreadable text gives null
                // and is skipped here, although ViewStyler still sees the same entry.
                Float value = StyleHelper.parseFloat(attr.getValue());
                if (value != null)
                {
                    // Only an elevation of exactly zero clears the state list animator. Other
                    // values, and values that come back null, leave it as it is.
                    if (value == 0f)
                    {
                        setStateListAnimator(null);
                    }
                }
            }
        }

        // This runs once after the loop for all keys, including elevation.
        ViewStyler.apply(this, attrs);
    }
}
