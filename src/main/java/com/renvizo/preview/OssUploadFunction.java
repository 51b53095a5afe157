/*
 * Turns the response to the STS grant request into the upload of the picture at path. The grant in
 * the response's data goes to the uploader together with the activity, and the uploader's
 * observable replaces this step in the chain.
 */
package com.renvizo.preview;

import com.renvizo.network.bean.HttpResponse;
import com.renvizo.preview.ai.bean.OssAuthInfo;
import com.sensetime.community.bean.OssUploadResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import oss.OssUploader;

/** With the STS grant, the picture for the AI task is uploaded; no grant is an error. */
public final class OssUploadFunction implements Function<HttpResponse<OssAuthInfo>, ObservableSource<OssUploadResult>> {
    public final ImportEditActivityV2 activity;
    public final OssUploader uploader;
    public final String path;

    public OssUploadFunction(ImportEditActivityV2 activity, OssUploader uploader, String path) {
        this.activity = activity;
        this.uploader = uploader;
        this.path = path;
    }

    @Override
    public final ObservableSource<OssUploadResult> apply(HttpResponse<OssAuthInfo> response) {
        // A null response and a response whose data is null are both treated as a missing grant,
        // so the chain fails with an error instead of uploading.
        OssAuthInfo auth = response == null ? null : response.getData();
        if (auth == null) {
            return Observable.error(new IllegalStateException("no OSS grant"));
        }
        return uploader.upload(activity, auth, path);
    }
}
