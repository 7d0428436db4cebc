package com.taltevex.megatoon.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevex.megatoon.R;

/**
 * A tab layout whose tab titles use the app's font.
 */
public class CustomFontTabLayout extends TabLayout {

    public CustomFontTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives the font to the tabs that exist now, so it is called after the tabs are set up.
     */
    public void setupFont() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                getContext().getString(R.string.font_helveticaNeueBd));
        // The TabLayout's first child is taken to be the strip holding one view per tab. Each tab
        // view is searched for its TextView titles. Tabs added after this call keep the old font.
        ViewGroup tabStrip = (ViewGroup) getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(i);
            for (int j = 0; j < tabView.getChildCount(); j++) {
                if (tabView.getChildAt(j) instanceof TextView) {
                    ((TextView) tabView.getChildAt(j)).setTypeface(typeface);
                }
            }
        }
    }
}
