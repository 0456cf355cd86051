/*
 * A CardView tab that inflates view_tab_menu into itself and reads isActive and tabTitle from its
 * XML attributes. An active tab shows the primary color with white text and a visible selected
 * icon. An inactive tab shows the secondary color with black text and the icon removed.
 * setIsActive and setTitle can be called later to change the tab after it is built.
 */
package com.brametix.getirali.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.brametix.getirali.R;
import com.brametix.getirali.tools.DINTextMedium;

public class TabSelect extends CardView {

    ImageView selectedIcon;
    DINTextMedium title;

    public TabSelect(Context context) {
        // With null attributes the defaults apply: the tab is inactive and the title is null.
        this(context, null);
    }

    public TabSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Because this card is passed as the root, inflate attaches the layout to it and returns
        // the card itself, so the cast holds.
        CardView view = (CardView) inflate(context, R.layout.view_tab_menu, this);
        title = view.findViewById(R.id.text);
        selectedIcon = view.findViewById(R.id.selected);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabSelect);
        // A missing title gives null.
        boolean isActive = a.getBoolean(R.styleable.TabSelect_isActive, false);
        String Title = a.getString(R.styleable.TabSelect_tabTitle);
        setIsActive(isActive);
        setTitle(Title);
        // The TypedArray is returned to the pool here, so it must not be read after this line.
        a.recycle();
    }

    public void setIsActive(boolean isActive) {
        if (isActive) {
            setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            title.setTextColor(getResources().getColor(R.color.White));
            selectedIcon.setVisibility(VISIBLE);
        } else {
            setCardBackgroundColor(getResources().getColor(R.color.secondaryColor));
            title.setTextColor(getResources().getColor(R.color.Black));
            selectedIcon.setVisibility(GONE);
        }
    }

    public void setTitle(String s) {
        title.setText(s);
    }
}
