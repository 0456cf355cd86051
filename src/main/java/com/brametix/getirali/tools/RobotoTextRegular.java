package com.brametix.getirali.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView using App.regularText. Every constructor chains to the three-argument one, so the
 * typeface is always applied.
 */
public class RobotoTextRegular extends TextView {
    public RobotoTextRegular(Context context) {
        this(context, null);
    }

    public RobotoTextRegular(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotoTextRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(App.regularText);
    }
}
