/*
 * Draws a filled bar from the left edge whose width is the given percent of the view's width, in
 * red unless setColor changes it.
 */
package com.renmevik.golden.sentence.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ProgressView extends View {

    /** 宽度 */
    private int mWidth;
    /** 高度 */
    private int mHeight;
    /** 画笔 */
    private Paint mPaint;
    /** 当前进度 */
    private int progress;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // 绘制准备
    private void init() {
        mPaint = new Paint();
        mPaint.setDither(true); // 设置图像抖动处理
        mPaint.setAntiAlias(true); // 设置抗锯齿
        mPaint.setStrokeWidth(10); // 设置线宽
        mPaint.setColor(Color.RED); // 设置颜色
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // E.g. a 300 px wide view at progress 40 fills 300 × 40 / 100 = 120 px; progress is not
        // clamped, and mWidth stays 0 until the first onSizeChanged, so nothing shows before
        // layout.
        canvas.drawRect(0, 0, mWidth * progress / 100F, mHeight, mPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.mWidth = w;
        this.mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The new colour shows on the next redraw; this method does not request one.
     */
    public void setColor(int color) {
        this.mPaint.setColor(color);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
