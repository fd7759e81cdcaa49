// Part of the stand-in for the CameraFragment library's capture controls (no registry serves the library),
// written from what CaptureActivity's layout and binding need.
package com.github.florent37.camerafragment.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A clickable control drawn as a filled pill (or a circle) with a word on it. Subclasses pick
 * the word and colours for their state.
 */
abstract class CaptureControlView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shape = new RectF();
    private final boolean round;
    private final float density;
    private String label = "";

    CaptureControlView(Context context, AttributeSet attrs, boolean round) {
        super(context, attrs);
        this.round = round;
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        setClickable(true);
        setFocusable(true);
    }

    /** Shows the word on the given fill colour; the word is also the content description. */
    void display(String label, int fillColor, int textColor) {
        this.label = label;
        fillPaint.setColor(fillColor);
        textPaint.setColor(textColor);
        setContentDescription(label);
        requestLayout();
        invalidate();
    }

    /** A 72dp circle, or a 40dp high pill as wide as the word plus 32dp. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = round ? (int) (72 * density) : (int) (textPaint.measureText(label) + 32 * density);
        int height = round ? width : (int) (40 * density);
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        shape.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        if (round) {
            canvas.drawCircle(shape.centerX(), shape.centerY(),
                    Math.min(shape.width(), shape.height()) / 2, fillPaint);
        } else {
            float radius = shape.height() / 2;
            canvas.drawRoundRect(shape, radius, radius, fillPaint);
        }
        float baseline = shape.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(label, shape.centerX(), baseline, textPaint);
    }
}
