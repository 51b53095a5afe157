package com.renvizo.preview.utils;

import com.blankj.utilcode.util.Utils;
import com.renvizo.network.OssUploadHelper;
import com.renvizo.network.event.OssUploadCallback;
import com.renvizo.preview.fragment.H5WebFragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;

/**
 * Uploads one picture at a time to OSS for a page (the dark room's feedback images, the H5
 * container's pages): it asks /sts for credentials of its model, uploads the file, and tells the
 * callback the object's URL, or the error.
 */
public class OssUploadManager2 {

    private final String model;
    private Cancellable uploadTask;
    private H5WebFragment.UploadCallback callback;

    public OssUploadManager2() {
        this("h5");
    }

    public OssUploadManager2(String model) {
        this.model = model;
    }

    public Cancellable getUploadTask() {
        return uploadTask;
    }

    public void setUploadTask(Cancellable uploadTask) {
        this.uploadTask = uploadTask;
    }

    public H5WebFragment.UploadCallback getCallback() {
        return callback;
    }

    public void setCallback(H5WebFragment.UploadCallback callback) {
        this.callback = callback;
    }

    /** Uploads {@code filePath}; the URL or the error reaches {@code callback} on the main thread. */
    public void upload(H5WebFragment.UploadCallback callback, String filePath) {
        cancel();
        this.callback = callback;
        OssUploadHelper helper = OssUploadHelper.Companion.getInstance();
        // The key lies in the user's upload folder, which initOssUpload fetches: it is made after it.
        String[] objectKey = new String[1];
        boolean[] cancelled = new boolean[1];
        OssUploadCallback ossCallback = new OssUploadCallback() {
            @Override
            public void onSuccess(String url, String eTag) {
                H5WebFragment.UploadCallback current = OssUploadManager2.this.callback;
                if (current != null && !cancelled[0]) {
                    current.onSuccess(url);
                }
            }
        };
        Disposable disposable = helper.initOssUpload(Utils.getApp(), model)
                .flatMap(ready -> helper.uploadFile(filePath, objectKey[0] = helper.generateObjectKey(filePath), ossCallback))
                .subscribe(result -> {
                }, error -> {
                    H5WebFragment.UploadCallback current = OssUploadManager2.this.callback;
                    if (current != null) {
                        current.onError(error.getMessage() != null ? error.getMessage() : error.toString());
                    }
                });
        uploadTask = () -> {
            cancelled[0] = true;
            disposable.dispose();
            if (objectKey[0] != null) {
                helper.cancelUpload(objectKey[0]);
            }
        };
    }

    /** Stops the running upload; its callback hears nothing more. */
    public void cancel() {
        Cancellable task = uploadTask;
        uploadTask = null;
        if (task != null) {
            try {
                task.cancel();
            } catch (Exception ignored) {
            }
        }
    }
}
