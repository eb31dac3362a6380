// Stands in for the outside colour-picker library's ColorPickerView, written from how
// ColorPickerDialog uses it.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A grid of solid colour cells; a touch on a cell makes its colour the current one, which is
 * marked with a frame.
 */
public class ColorPickerView extends View {

    private static final int COLUMNS = 6;
    private static final int ROWS = 2;
    private static final int[] COLORS = {
            Color.BLACK, Color.GRAY, Color.WHITE, Color.RED, 0xFFFF8800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF8800FF, Color.MAGENTA, 0xFF8B4513};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.BLACK;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    /**
     * This stand-in has no hex field, so the flag changes nothing.
     */
    public void showHex(boolean showHex) {
    }

    /**
     * Takes the width offered and makes the cells square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width * ROWS / COLUMNS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) COLUMNS;
        float h = getHeight() / (float) ROWS;
        for (int i = 0; i < COLORS.length; i++) {
            float left = (i % COLUMNS) * w;
            float top = (i / COLUMNS) * h;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLORS[i]);
            canvas.drawRect(left, top, left + w, top + h, paint);
            if (COLORS[i] == color) {
                // The mark: a frame in grey, which shows on both black and white.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(w / 10);
                paint.setColor(COLORS[i] == Color.GRAY ? Color.WHITE : Color.GRAY);
                canvas.drawRect(left + w / 20, top + w / 20, left + w - w / 20, top + h - w / 20, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int column = (int) Math.min(COLUMNS - 1, Math.max(0, event.getX() * COLUMNS / getWidth()));
        int row = (int) Math.min(ROWS - 1, Math.max(0, event.getY() * ROWS / getHeight()));
        setColor(COLORS[row * COLUMNS + column]);
        return true;
    }
}
