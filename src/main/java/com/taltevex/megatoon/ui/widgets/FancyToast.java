/*
 * A Toast that shows the message in a custom layout instead of the default toast view. Callers
 * still choose the duration and call show() themselves.
 */
package com.taltevex.megatoon.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevex.megatoon.R;

public class FancyToast extends Toast {
   public FancyToast(Context context, String message) {
       super(context);
       View view = LayoutInflater.from(context).inflate(R.layout.fancy_toast, null);
       ((TextView)view.findViewById(R.id.message)).setText(message);
       setView(view);
   }
}
