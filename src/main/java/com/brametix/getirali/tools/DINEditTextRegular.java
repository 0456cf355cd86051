/*
 * EditText whose constructors chain to the three-argument one, which applies the static
 * App.regularText typeface. Instances from XML and from code both get that font.
 */
package com.brametix.getirali.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class DINEditTextRegular extends EditText {
    public DINEditTextRegular(Context context) {
        this(context, null);
    }

    public DINEditTextRegular(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DINEditTextRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(App.regularText);
    }
}
