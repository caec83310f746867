/*
 * Cuts a picture into a square grid of tiles and draws the grid centred in the view, scaled to
 * fit, with a fixed gap between tiles. setPicturePath loads the picture with Glide; refreshBitmaps
 * then recycles the old tiles and starts a worker thread running cropBitmaps, which fills
 * mBitmaps, requests a redraw and posts the result to Callback on the UI thread. The tile list,
 * tile size and grid side are shared between that thread and onDraw; the drawing, cropping and
 * refresh methods hold the view's lock while they use them.
 */
package com.renmevik.golden.sentence.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

public class NineCropView extends View {

    private static final String TAG = NineCropView.class.getSimpleName();
    /**
     * 切图个数
     */
    private int mNum = 9;
    /**
     * 每行（列）切图个数
     */
    private int mTilesPerRow = 3;
    /**
     * 原图
     */
    private Bitmap mOriginalBitmap;
    /**
     * 切图宽度
     */
    private int mItemWidth = 0;
    /**
     * 切图高度
     */
    private int mItemHeight = 0;
    /**
     * 切图间的间距
     */
    private int mInterval;
    /**
     * 存储切图后的图片列表
     */
    private final List<Bitmap> mBitmaps = new ArrayList<>();
    /**
     * 回调接口
     */
    private Callback mCallback;

    /**
     * Each method runs on the UI thread through post, and only if a callback was set when the
     * result was posted.
     */
    public interface Callback {

        /**
         * 切图成功时回调接口
         */
        void onSucceed();

        /**
         * 切图失败时回调接口
         */
        void onCropFailed();

        /**
         * 图片加载失败时
         */
        void onLoadFailed();
    }

    public NineCropView(Context context) {
        super(context);
        init(context);
    }

    public NineCropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NineCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 通知切图成功
     */
    private void notifySucceed() {
        mCallback.onSucceed();
    }

    /**
     * 通知切图失败
     */
    private void notifyCropFailed() {
        mCallback.onCropFailed();
    }

    private void init(Context context) {
        // The 5 dp gap is converted to pixels once, at construction; a density of 2 gives 10 px.
        mInterval = QMUIDisplayHelper.dp2px(context, 5);
    }

    private void logD(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * 绘制界面
     */
    private synchronized void drawBitmap(Canvas canvas) {
        // Nothing is drawn until cropBitmaps has set the tile size and cut every tile. A zero tile
        // size would also make the scale below divide by zero.
        if (mOriginalBitmap == null || mItemWidth == 0 || mItemHeight == 0 || mBitmaps.size() < mTilesPerRow * mTilesPerRow) {
            return;
        }

        // n tiles in a row leave n − 1 gaps, e.g. 3 tiles with 10 px gaps leave 20 px in all.
        int interval = mInterval * (mTilesPerRow - 1);
        float scaleW = (getWidth() - interval) * 1.f / (mItemWidth * mTilesPerRow);
        float scaleH = (getHeight() - interval) * 1.f / (mItemHeight * mTilesPerRow);
        // The smaller scale keeps the whole grid inside the view on both axes. E.g. a 1000×800
        // view with 333×233 tiles and 20 px of gaps gives scaleW = 980 / 999 ≈ 0.981 and scaleH =
        // 780 / 699 ≈ 1.116, so 0.981 is used.
        float scale = Math.min(scaleW, scaleH);
        // Half the leftover space on each axis goes before the grid, centring it; in the example
        // startX ≈ 0 and startY = (800 − 685.8 − 20) / 2 ≈ 47.
        float startX = (getWidth() - mItemWidth * scale * mTilesPerRow - interval) / 2;
        float startY = (getHeight() - mItemHeight * scale * mTilesPerRow - interval) / 2;
        int count = 0;
        for (int y = 0;y < mTilesPerRow; y++) {
            float x = startX;
            for (int z = 0; z < mTilesPerRow; z++) {
                // Each draw makes scaled copies; the tiles in mBitmaps keep their cropped size,
                // and the scaled size is truncated to whole pixels.
                Bitmap cropBitmap = Bitmap.createScaledBitmap(mBitmaps.get(count++), (int)(mItemWidth * scale),
                        (int)(mItemHeight * scale), true);
                canvas.drawBitmap(cropBitmap, x, startY, null);
                x += mItemWidth * scale + mInterval;
            }
            startY +=  mItemHeight * scale + mInterval;
        }
    }

    /**
     * 切图
     */
    private synchronized void cropBitmaps() {
        try {
            // A crop started earlier may have filled the list after it was cleared.
            mBitmaps.clear();
            // The grid side is the whole part of the square root: 9 gives 3, 8 gives 2 (only 4
            // tiles), and 0 gives 0, which makes the next division throw and ends in onCropFailed.
            mTilesPerRow = (int) Math.sqrt(mNum);
            // Integer division drops any remainder, so the right and bottom edges beyond mTilesPerRow
            // × item size are never cropped.
            mItemWidth = mOriginalBitmap.getWidth() / mTilesPerRow;
            mItemHeight = mOriginalBitmap.getHeight() / mTilesPerRow;
            int cropX = 0;
            int cropY = 0;
            for (int y = 0; y < mTilesPerRow; y++) {
                for (int z = 0; z < mTilesPerRow; z++) {
                    logD("cropX=" + cropX + ", cropY="+ cropY);
                    // createBitmap throws when a tile would be zero pixels wide or high, e.g. for
                    // a picture narrower than mTilesPerRow pixels; the catch below turns that into
                    // onCropFailed.
                    Bitmap cropBitmap = Bitmap.createBitmap(mOriginalBitmap, cropX, cropY, mItemWidth, mItemHeight);
                    // This runs on a worker thread and adds to mBitmaps, which onDraw reads on the
                    // UI thread; both hold the view's lock.
                    mBitmaps.add(cropBitmap);
                    cropX += mItemWidth;
                }
                cropX = 0;
                cropY += mItemHeight;
            }

            // postInvalidate is needed because this runs off the UI thread; drawBitmap waits for
            // this lock, so the redraw sees the finished list.
            postInvalidate();

            if (mCallback != null) {
                // notifySucceed calls mCallback without a null check, so the check is made here
                // before posting.
                this.post(this::notifySucceed);
            }

        } catch (Exception e) {
            e.printStackTrace();

            if (mCallback != null) {
                this.post(this::notifyCropFailed);
            }
        }
    }

    /**
     * 刷新图片列表
     */
    private synchronized void refreshBitmaps() {
        try {
            for (Bitmap bitmap : mBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        // Tiles handed out earlier through getBitmaps are recycled and removed here.
        mBitmaps.clear();

        if (mOriginalBitmap == null) {
            return;
        }

        // The worker blocks until this method returns, because cropBitmaps needs the same lock.
        new Thread(this::cropBitmaps).start();
    }

    /**
     * 获取生成的图片
     */
    public List<Bitmap> getBitmaps() {
        // Returns the live list, not a copy; its contents are recycled and replaced on the next
        // refresh.
        return mBitmaps;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBitmap(canvas);
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * 设置切图个数
     */
    public void setNum(int num) {
        if (mNum == num) {
            return;
        }

        // Before a picture is loaded, the count is kept for the picture to be cut by.
        this.mNum = num;
        if (mOriginalBitmap == null) {
            return;
        }

        // Changing the count after a picture is loaded recuts it with the new grid side.
        refreshBitmaps();
    }

    /**
     * 设置路径
     */
    public void setPicturePath(String path) {
        // CustomTarget with no size loads the picture at its original size, and Glide delivers the
        // result on the main thread.
        Glide.with(getContext()).asBitmap().load(path)
                .into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        mOriginalBitmap = resource;
                        refreshBitmaps();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed load only reports onLoadFailed and leaves any earlier picture
                        // and tiles untouched.
                        if (mCallback != null) {
                            NineCropView.this.post(this::notifyLoadFailed);
                        }
                    }

                    private void notifyLoadFailed() {
                        mCallback.onLoadFailed();
                    }
                });
    }
}
