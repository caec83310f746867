/*
 * Implements the chat SDK's image-loading interface with Glide, using the SDK's application
 * context. Thumbnail requests download the file on a new thread and hand the cached file to the
 * listener. Other images are loaded into the view with a placeholder, an error drawable and
 * optional rounded corners: GIFs go straight to the view, while bitmaps go through BitmapTarget so
 * the listener also sees the result. For video URLs, one frame is shown.
 */
package com.renmevik.golden.sentence.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.m7.imkfsdk.R;
import com.moor.imkf.lib.utils.MoorDensityUtil;
import com.moor.imkf.listener.IMoorImageLoader;
import com.moor.imkf.listener.IMoorImageLoaderListener;
import com.moor.imkf.utils.YKFUtils;

import java.io.File;
import java.util.concurrent.Future;

public class ImkfImageLoader implements IMoorImageLoader {

    /**
     * Taken from the SDK's application, so the Glide requests here follow the application rather
     * than any activity's lifecycle.
     */
    private final Context appContext;

    public ImkfImageLoader() {
        appContext = YKFUtils.getInstance().getApplication();
    }

    @Override
    public void clear(ImageView imageView) {
        Glide.with(appContext).clear(imageView);
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadImage(boolean asAGifImage, boolean asAThumbnailImage, String url, ImageView imageView,
                          int width, int height, float roundRadius, Drawable loadingDrawable, Drawable failDrawable, final IMoorImageLoaderListener listener) {
        // Without the SDK's application context, nothing is loaded and the listener is never
        // called.
        if (null == appContext) {
            return;
        }
        if (asAThumbnailImage) {
            // future.get() blocks until the download ends, which is why the download runs on its
            // own thread instead of the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Future<File> future = Glide.with(appContext).downloadOnly().load(url)
                            .error(R.drawable.ykfsdk_image_download_fail_icon)
                            .submit();
                    try {
                        // If the download fails, the exception is printed and the listener gets no
                        // callback.
                        File cacheFile = future.get();
                        if (null != listener) {
                            listener.onResourceReady(cacheFile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // The option calls below change this object in place, and their return values are
            // deliberately ignored, as the CheckResult suppression shows.
            BaseRequestOptions mRequestOptions = new RequestOptions().dontAnimate().fitCenter();
            // Drawables supplied by the caller take priority; otherwise the SDK's thumbnail
            // background and download-failure icon are used.
            if (loadingDrawable != null) {
                mRequestOptions.placeholder(loadingDrawable);
            } else {
                mRequestOptions.placeholder(R.drawable.ykfsdk_kf_pic_thumb_bg);
            }
            if (failDrawable != null) {
                mRequestOptions.error(failDrawable);
            } else {
                mRequestOptions.error(R.drawable.ykfsdk_image_download_fail_icon);
            }
            // The radius is given in dp and scaled to pixels by the screen density before the
            // corners are rounded.
            if (roundRadius > 0) {
                mRequestOptions.apply(RequestOptions
                        .bitmapTransform(new RoundedCorners(MoorDensityUtil.dp2px(roundRadius))));
            }
            if (asAGifImage) {
                // For GIFs, the source data is cached on disk.
                mRequestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
                Glide
                        .with(appContext)
                        .asGif().load(url).apply(mRequestOptions)
                        .into(imageView);
            } else {
                mRequestOptions.dontAnimate();
                // The size is overridden only when both dimensions are non-zero; for example, 200
                // by 0 keeps Glide's default sizing.
                if (width != 0 && height != 0) {
                    mRequestOptions.override(width, height);
                }
                Glide
                        .with(appContext)
                        .asBitmap().load(url).apply(mRequestOptions)
                        .into(new BitmapTarget(imageView, listener));
            }
        }
    }

    @Override
    public void loadVideoImage(String url, ImageView imageView,
                               int width, int height, int frameTimeMicros, float roundRadius,
                               IMoorImageLoaderListener listener) {

        // Shows a single frame of the video, taken at frameTimeMicros, with the SDK's placeholder
        // and failure icons.
        RequestOptions mRequestOptions = new RequestOptions()
                .placeholder(R.drawable.ykfsdk_kf_pic_thumb_bg)
                .error(R.drawable.ykfsdk_image_download_fail_icon)
                .fitCenter();
        Glide.with(appContext)
                .load(url)
                .frame(frameTimeMicros)
                .apply(mRequestOptions)
                .into(imageView);

    }
}
