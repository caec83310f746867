// Plain stand-in for the 7moor chat SDK's IMoorImageLoader: how the chat screen has the app load its pictures.
package com.moor.imkf.listener;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface IMoorImageLoader {
    void clear(ImageView imageView);

    void loadImage(boolean asAGifImage, boolean asAThumbnailImage, String url, ImageView imageView, int width, int height,
                   float roundRadius, Drawable loadingDrawable, Drawable failDrawable, IMoorImageLoaderListener listener);

    void loadVideoImage(String url, ImageView imageView, int width, int height, int frameTimeMicros, float roundRadius,
                        IMoorImageLoaderListener listener);
}
