package com.galvivik.tshirt.print.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that draws an outline under its text and shrinks the text when it does not fit the
 * room its parent gives it. The size last set by setTextSize stays the base: whenever the text
 * fits at that size, getTextSize() returns it.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_SIZE = 8;

    private float baseSize;
    private int outlineWidth;
    private int outlineColor;
    private boolean drawingOutline;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseSize = getTextSize();
    }

    public void setOutline(int width) {
        outlineWidth = width;
        invalidate();
    }

    public void setOutlineColor(int color) {
        outlineColor = color;
        invalidate();
    }

    @Override
    public void setTextSize(int unit, float size) {
        baseSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        super.setTextSize(unit, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A view of fixed size is not measured again on a text change; onMeasure must refit.
        requestLayout();
    }

    /**
     * Before measuring, picks the largest size up to the base at which the wrapped text fits the
     * width and height the parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(heightMeasureSpec) - getCompoundPaddingTop() - getCompoundPaddingBottom();
        float size = baseSize;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
            TextPaint paint = new TextPaint(getPaint());
            while (size > MIN_SIZE) {
                paint.setTextSize(size);
                StaticLayout layout = new StaticLayout(getText(), paint, width,
                        Layout.Alignment.ALIGN_NORMAL, 1f, 0f, getIncludeFontPadding());
                if (layout.getHeight() <= height) {
                    break;
                }
                size = Math.max(MIN_SIZE, size * 0.95f);
            }
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Draws the text once as a stroke in the outline colour, then normally on top. The colour swap
     * would invalidate the view again, so invalidate() is ignored meanwhile.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (outlineWidth > 0) {
            ColorStateList textColors = getTextColors();
            drawingOutline = true;
            setTextColor(outlineColor);
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeJoin(Paint.Join.ROUND);
            getPaint().setStrokeWidth(outlineWidth);
            super.onDraw(canvas);
            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(textColors);
            drawingOutline = false;
        }
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        if (!drawingOutline) {
            super.invalidate();
        }
    }
}
