/*
 * TextView whose constructors chain to the three-argument one, which applies the static App.medium
 * typeface. Instances from XML and from code both get that font.
 */
package com.brametix.getirali.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DINTextMedium extends TextView {
    public DINTextMedium(Context context) {
        this(context, null);
    }

    public DINTextMedium(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DINTextMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(App.medium);
    }
}
