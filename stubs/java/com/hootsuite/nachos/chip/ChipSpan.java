// Replacement for the unserved library Nachos (com.hootsuite.nachos), written from the app's calls:
// draws a piece of text as a rounded chip, with an optional icon on its left or right.
package com.hootsuite.nachos.chip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

public class ChipSpan extends ReplacementSpan {

    private final CharSequence text;
    private final Drawable icon;
    private final float padding;
    private boolean showIconOnLeft;

    /**
     * The data argument is dropped in this stub. Nachos's ChipSpan keeps it and returns it from
     * getData().
     */
    public ChipSpan(Context context, CharSequence text, Drawable icon, Object data) {
        this.text = text;
        this.icon = icon;
        padding = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setShowIconOnLeft(boolean showIconOnLeft) {
        this.showIconOnLeft = showIconOnLeft;
    }

    @Override
    public int getSize(Paint paint, CharSequence ignored, int start, int end, Paint.FontMetricsInt fm) {
        return (int) (2 * padding + paint.measureText(text, 0, text.length()) + iconSize(paint));
    }

    @Override
    public void draw(Canvas canvas, CharSequence ignored, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        int color = paint.getColor();
        int width = getSize(paint, ignored, start, end, null);
        paint.setColor(Color.DKGRAY);
        canvas.drawRoundRect(x, top, x + width, bottom, (bottom - top) / 2f, (bottom - top) / 2f, paint);
        int iconSize = iconSize(paint);
        float textX = x + padding;
        if (icon != null) {
            int iconLeft = (int) (showIconOnLeft ? x + padding / 2 : x + width - padding / 2 - iconSize);
            int iconTop = (top + bottom - iconSize) / 2;
            icon.setBounds(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize);
            icon.draw(canvas);
            if (showIconOnLeft) {
                textX += iconSize;
            }
        }
        paint.setColor(Color.WHITE);
        canvas.drawText(text, 0, text.length(), textX, y, paint);
        paint.setColor(color);
    }

    private int iconSize(Paint paint) {
        return icon == null ? 0 : (int) paint.getFontSpacing();
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
