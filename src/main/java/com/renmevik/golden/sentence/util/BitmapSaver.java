package com.renmevik.golden.sentence.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renmevik.golden.sentence.App;
import com.zendarel.media.picker.utils.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {

    /**
     * Writes the bitmap into the app's save folder (PNG when it has transparency, JPEG otherwise)
     * under a new name and has the media scanner index it. Returns the file's path, or null when
     * it could not be written.
     */
    public static String save(Context context, Bitmap bitmap) {
        // JPEG has no alpha channel, so only a bitmap with transparency is kept as PNG.
        boolean png = bitmap.hasAlpha();
        String dir = App.getInstance().getSaveDirectory();
        String name = String.valueOf(System.currentTimeMillis());
        String extension = png ? ".png" : ".jpg";
        // Pictures saved in the same millisecond get a numbered name instead of overwriting.
        File file = new File(dir, name + extension);
        // E.g. when name.jpg is taken the file becomes name_1.jpg, then name_2.jpg.
        for (int index = 1; file.exists(); index++) {
            file = new File(dir, name + "_" + index + extension);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the best JPEG; PNG is lossless and ignores it.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Scanned after the stream is closed, so the whole file is indexed.
        MediaUtils.scanFile(context, file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Decodes the file at path; null when it is missing or not a picture.
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Scales to the given height, keeping the aspect ratio.
     */
    public static Bitmap scaleToHeight(Bitmap bitmap, int height) {
        // Float division keeps the ratio: 400x200 scaled to height 100 gives width 200.
        int width = Math.round(bitmap.getWidth() * height / (float) bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scales to the given width, keeping the aspect ratio.
     */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        int height = Math.round(bitmap.getHeight() * width / (float) bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
