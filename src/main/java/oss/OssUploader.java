/*
 * Uploads a local file through the shared upload manager. Each call first re-initializes the
 * manager's client with the grant's endpoint, bucket and STS credentials, then uploads the file
 * under a fresh object key.
 */
package oss;

import android.content.Context;

import com.renvizo.preview.ai.bean.OssAuthInfo;
import com.sensetime.community.bean.OssUploadResult;
import com.sensetime.community.service.OssUploadManager;

import java.io.File;

import io.reactivex.Observable;

/** Uploads a local picture to the OSS bucket of an STS grant, under the grant's path. */
public final class OssUploader {
    private static final OssUploader INSTANCE = new OssUploader();

    public static OssUploader getInstance() {
        return INSTANCE;
    }

    public Observable<OssUploadResult> upload(Context context, OssAuthInfo auth, String filePath) {
        OssUploadManager manager = OssUploadManager.Companion.getInstance();
        manager.initOssClient(context.getApplicationContext(), new com.sensetime.community.bean.OssAuthInfo(auth.getEndpoint(),
                auth.getBucket(), auth.getAccessKeyId(), auth.getAccessKeySecret(), auth.getStsToken(), "", "",
                auth.getExpireUntil(), auth.getFilePath()));
        // The millisecond prefix keeps two uploads of a same-named file apart; e.g. grant path
        // "shots", file "/sdcard/a.jpg" at 1234 ms gives "shots/1234_a.jpg".
        String objectKey = auth.getFilePath() + "/" + System.currentTimeMillis() + "_" + new File(filePath).getName();
        return manager.uploadFile(auth.getBucket(), auth.getEndpoint(), objectKey, filePath, null);
    }
}
