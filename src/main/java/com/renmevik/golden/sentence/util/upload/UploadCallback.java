package com.renmevik.golden.sentence.util.upload;

/**
 * A rejected upload and a network error both arrive as null.
 */
public interface UploadCallback<T> {
    /** Called on the main thread; null when the upload failed. */
    void onResult(T result);
}
