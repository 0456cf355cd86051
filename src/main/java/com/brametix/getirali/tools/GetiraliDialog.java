/*
 * Builds its whole content in code: a white horizontal row holding a progress spinner and a
 * message text view, padded 20 dp on every side. The window's own background is cleared, so only
 * that white row shows. The text view is kept in a field so setMessage can change the message
 * while the dialog is up.
 */
package com.brametix.getirali.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal progress dialog: a spinner with a message. The back key and outside touches don't close
 * it; only dismiss() does.
 */
public class GetiraliDialog extends Dialog {
    private final TextView message;

    public GetiraliDialog(Context context) {
        super(context);
        // Must run before setContentView, because Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // 20 dp in pixels, truncated; at density 2.0, for example, it is 40.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(new ProgressBar(context));

        message = new TextView(context);
        message.setTextColor(Color.DKGRAY);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        message.setPadding(padding, 0, 0, 0);
        message.setTypeface(App.regularText);
        layout.addView(message);

        setContentView(layout);
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }
}
