/*
 * TextView whose three constructors chain to the three-argument one, which applies the static
 * App.ataturkText typeface. Every instance, whether inflated from XML or built in code, uses that
 * font.
 */
package com.brametix.getirali.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AtaturkTextReguler extends TextView {
    public AtaturkTextReguler(Context context) {
        this(context, null);
    }

    public AtaturkTextReguler(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AtaturkTextReguler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(App.ataturkText);
    }
}
