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
    private Paint paint1;

    private Paint paint2;

    /**
     * Neither this path nor paint2 is used by the drawing.
     */
    private Path pain;

    // The curved toolbar shape that gets drawn
    private Path path1;

    public ToolbarDrawable() {
        // Initialize the base paint
        paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(MyApplication.getInstance().getResources().getColor(R.color.primary));
        path1 = new Path();
        paint1.setStyle(Paint.Style.FILL);
        // The shadow uses a 5px blur with no offset, so it spreads evenly around the curved edge.
        paint1.setShadowLayer(5, 0, 0, Color.BLACK);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        Point p1 = new Point(bounds.left, bounds.top);
        Point p2 = new Point(bounds.left, bounds.bottom);
        Point p4 = new Point(bounds.right, bounds.bottom);
        Point p5 = new Point(bounds.right, bounds.top);
        // The bottom corners are raised by 8dp and the curve dips back to the true bottom in the
        // middle, giving a downward bulge.
        int controlPointYOffset = UnitsUtils.dpToPx(8);

        // Each bounds change replaces the outline in path1.
        path1.reset();
        path1.moveTo(p1.x, p1.y);
        path1.lineTo(p2.x, p2.y - controlPointYOffset);
        // The control point sits at the horizontal middle on the bottom edge; for bounds 0..400 it
        // is at x=200.
        path1.quadTo((p4.x - p2.x) / 2 + p2.x, p2.y, p4.x, p4.y - controlPointYOffset);
        path1.lineTo(p5.x, p5.y);
        path1.lineTo(p1.x, p1.y);
        path1.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path1, paint1);
    }

    @Override
    public void setAlpha(int alpha) {
        paint1.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint1.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Translucent because the shape does not cover the raised corners and the shadow has
        // partial alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
