package com.renmevik.golden.sentence.util.upload;

import android.annotation.SuppressLint;

import java.io.File;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import rxhttp.wrapper.param.RxHttp;

/**
 * Uploads pictures to the server's api/upload in one multipart form and hands back the URLs they
 * are stored at.
 */
public class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();

    /** The server's reply: code 200 with the URLs in the order the files were sent. */
    static class UploadModel {
        int code;
        String msg;
        List<String> obj;
    }

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    @SuppressLint("CheckResult")
    public void uploadImages(List<String> paths, UploadCallback<List<String>> callback) {
        // A relative path, resolved against the domain RxHttp is set up with.
        RxHttp request = RxHttp.postForm("api/upload");
        for (String path : paths) {
            // Every file shares the part name "file"; the returned URLs follow this order. An
            // empty list sends a form with no files.
            request.addFile("file", new File(path));
        }
        request.asClass(UploadModel.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> callback.onResult(model.code == 200 ? model.obj : null),
                        e -> callback.onResult(null));
    }
}
