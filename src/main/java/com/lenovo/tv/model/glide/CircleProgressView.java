/*
 * setProgress clamps the value and requests a redraw; onDraw then fits a square oval into the view
 * and paints a faint full circle, the white arc over it and the centered percent text.
 */
package com.lenovo.tv.model.glide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress, 0 to 100, and shows it in percent
 * in its middle.
 */
public class CircleProgressView extends View {
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        // Stroke and text sizes are in dp, so on a density-2 screen the ring is 6 px wide and the
        // text 24 px.
        mRingPaint.setStrokeWidth(3 * density);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * density);
    }

    public void setProgress(int progress) {
        // Clamping keeps the arc within one circle: 150 gives 100 and -5 gives 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mRingPaint.getStrokeWidth();
        // The oval is inset by one stroke width so the stroke stays inside the view; a 100×80 view
        // with a 6 px stroke gives a 74 px square at left 13, top 3.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        mOval.set(left, top, left + size, top + size);
        mRingPaint.setColor(0x66FFFFFF);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        mRingPaint.setColor(Color.WHITE);
        // Each percent is 3.6 degrees from the top, so 25 sweeps 90 degrees to the right.
        canvas.drawArc(mOval, -90, mProgress * 3.6f, false, mRingPaint);
        // Offsetting the baseline by half of descent plus ascent centers the glyphs vertically.
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mProgress + "%", getWidth() / 2f, y, mTextPaint);
    }
}
