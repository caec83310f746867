/*
 * Runnable posted by BitmapTarget; when it runs on the view's thread, it sets the loaded bitmap on
 * the target's view.
 */
package com.renmevik.golden.sentence.service;

import android.graphics.Bitmap;

class ViewBitmapSetter implements Runnable {
    final BitmapTarget target;
    final Bitmap bitmap;

    ViewBitmapSetter(BitmapTarget target, Bitmap bitmap) {
        this.target = target;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        target.targetView.setImageBitmap(bitmap);
    }
}
