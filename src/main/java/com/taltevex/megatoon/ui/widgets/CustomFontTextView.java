package com.taltevex.megatoon.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.taltevex.megatoon.R;

/**
 * A text view drawn in one of the app's asset fonts; it starts in the title font.
 */
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context, AttributeSet attrs) {
        // This is the constructor that layout inflation calls.
        super(context, attrs);
        setFont(R.string.font_gillSansExtraBold);
    }

    /**
     * @param fontPathResId a string resource holding the font's path in the assets
     */
    public void setFont(int fontPathResId) {
        // A new Typeface is read from the assets on each call.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), getContext().getString(fontPathResId)));
    }
}
