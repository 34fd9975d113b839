package com.batch.android.messaging.view.d;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import java.util.Map;

public class a extends AppCompatButton implements d
{
    public a(Context context)
    {
        super(context);
    }
    
    public a(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public a(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void a(Map<String, String> attrs)
    {
        // Elevation is handled only from Lollipop on, where setStateListAnimator exists. Keys
        // match in any case.
        for (Map.Entry<String, String> attr : attrs.entrySet())
        {
            if ("elevation".equalsIgnoreCase(attr.getKey()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                Float value = com.batch.android.messaging.view.a.b.b(attr.getValue());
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
        e.a(this, attrs);
    }
}
