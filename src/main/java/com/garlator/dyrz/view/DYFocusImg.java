/*
 * Draws a white outlined rectangle, 4 pixels thick, as a focus frame inset from every edge by a
 * tenth of the view width.
 */
package com.garlator.dyrz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 预览上方的对焦框
 */
public class DYFocusImg extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DYFocusImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A width of 500 gives an inset of 50 and a frame from (50, 50) to (450, height - 50); the
        // top and bottom insets also come from the width.
        float inset = getWidth() / 10f;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mPaint);
    }
}
