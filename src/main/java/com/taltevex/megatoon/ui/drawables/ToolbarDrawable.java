/*
 * Draws the toolbar background as a filled shape in the primary color whose bottom edge bows
 * downward, with a soft black shadow around it. onBoundsChange rebuilds the outline each time the
 * size changes, and draw only fills that stored path, so the shape follows whatever bounds the
 * view gives it.
 */
package com.taltevex.megatoon.ui.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.taltevex.megatoon.R;
import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.utilities.UnitsUtils;

/**
 * Represent a custom drawable to be used in the toolbar
 */
public class ToolbarDrawable extends Drawable {

    // The drawing paint
    private Paint paint;

    // The curved toolbar shape that gets drawn
    private Path path;

    public ToolbarDrawable() {
        // Initialize the base paint
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(MyApplication.getInstance().getResources().getColor(R.color.primary));
        path = new Path();
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(5, 0, 0, Color.BLACK);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        Point topLeft = new Point(bounds.left, bounds.top);
        Point bottomLeft = new Point(bounds.left, bounds.bottom);
        Point bottomRight = new Point(bounds.right, bounds.bottom);
        Point topRight = new Point(bounds.right, bounds.top);
        // The sides stop this far above the bottom and the curve dips back toward it. For bounds
        // 0,0,400,100 and an offset of 16px, the sides end at y 84, the control point sits at
        // (200,100), and the curve's lowest point reaches y 92 in the middle.
        int controlPointYOffset = UnitsUtils.dpToPx(8);

        // Each bounds change replaces the outline.
        path.reset();
        path.moveTo(topLeft.x, topLeft.y);
        path.lineTo(bottomLeft.x, bottomLeft.y - controlPointYOffset);
        path.quadTo((bottomRight.x - bottomLeft.x) / 2 + bottomLeft.x, bottomLeft.y, bottomRight.x, bottomRight.y - controlPointYOffset);
        path.lineTo(topRight.x, topRight.y);
        path.lineTo(topLeft.x, topLeft.y);
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the curve and the shadow leave partly transparent pixels
        // inside the bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
