/*
 * Glide target that receives a decoded bitmap for the chat SDK's image loader. It puts the bitmap
 * on the given view by posting a ViewBitmapSetter, and forwards start, completion and failure to
 * the SDK's listener when one is given.
 */
package com.renmevik.golden.sentence.service;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.moor.imkf.listener.IMoorImageLoaderListener;

class BitmapTarget extends CustomTarget<Bitmap> {
    final ImageView targetView;
    final IMoorImageLoaderListener listener;

    BitmapTarget(ImageView targetView, IMoorImageLoaderListener listener) {
        this.targetView = targetView;
        this.listener = listener;
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        if (null != listener) {
            listener.onLoadStarted(placeholder);
        }
    }

    /**
     * Nothing is released here, so the view keeps the last bitmap that was set on it.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {

    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        if (null != targetView) {
            // Posting to the view's message queue makes the bitmap be set on the view's UI thread.
            targetView.post(new ViewBitmapSetter(this, resource));
        }
        if (null != listener) {
            // The listener is told the load is complete right away, which can be before the posted
            // setter has run.
            listener.onLoadComplete(resource);
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        if (null != listener) {
            listener.onLoadFailed(errorDrawable);
        }
    }
}
