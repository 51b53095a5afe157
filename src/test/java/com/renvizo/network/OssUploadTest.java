/*
 * Uploads through OssUploadHelper after it fetches temporary credentials for the feedback folder.
 * Setup logs in and initialises the helper, and teardown releases the credentials. Each test
 * uploads a file, bytes or a Uri, then checks the content the backend stored under the resulting
 * object key. The helper's results arrive on the main thread, so await turns the main looper while
 * it waits instead of blocking it. The shared callback records progress and success events as
 * strings for later checks.
 */
package com.renvizo.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.renvizo.network.bean.OssUploadResult;
import com.renvizo.network.event.OssUploadCallback;
import com.renvizo.stub.backend.BackendState;
import com.renvizo.testsupport.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

/** STS credentials from /sts, then uploads with the Aliyun OSS SDK to the endpoint they name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OssUploadTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    private Context context;
    /**
     * Events are strings such as progress 100 or success followed by the object path, so tests can
     * check them with contains.
     */
    private final List<String> events = new ArrayList<>();
    private final OssUploadCallback callback = new OssUploadCallback() {
        @Override
        public void onProgress(String objectKey, int progress, long currentSize, long totalSize) {
            events.add("progress " + progress);
        }

        @Override
        public void onSuccess(String objectKey, String eTag) {
            events.add("success " + objectKey);
        }
    };

    @Before
    public void setUp() throws Exception {
        context = NetTestSupport.reset();
        NetTestSupport.login(BACKEND, "13900000031");
        // initOssUpload must emit true before any upload, because the uploads use the credentials
        // it fetched.
        assertTrue(await(OssUploadHelper.Companion.getInstance().initOssUpload(context, "feedback")));
    }

    @After
    public void tearDown() {
        // Releasing after each test drops the credentials, so the next setup fetches new ones.
        OssUploadHelper.Companion.getInstance().release();
    }

    /**
     * The first item of SOURCE. The test runs on the main thread, where the app's results arrive
     * (observeOn the main thread), so it runs the main looper while it waits instead of blocking it.
     */
    private static <T> T await(Observable<T> source) throws InterruptedException {
        TestObserver<T> observer = source.test();
        long deadline = System.currentTimeMillis() + 30_000;
        // Each round waits 10 ms and then idles the main looper so queued results can run. That is
        // about 3000 rounds before the 30 s deadline fails the test.
        while (!observer.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer in 30 s", System.currentTimeMillis() < deadline);
        }
        observer.assertNoErrors();
        // An error fails the test through assertNoErrors. Otherwise only the first emitted value
        // is returned.
        return observer.values().get(0);
    }

    /**
     * A linear search over the backend's stored objects that returns null when no object has the
     * key.
     */
    private static BackendState.OssObject stored(String key) {
        for (BackendState.OssObject o : BACKEND.state().ossObjects()) {
            if (o.key.equals(key)) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void aFileBytesAndAUriReachTheBucketWithProgressAndSuccess() throws Exception {
        File file = new File(context.getCacheDir(), "photo.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("file-content".getBytes(StandardCharsets.UTF_8));
        }
        OssUploadHelper helper = OssUploadHelper.Companion.getInstance();

        // A null object key lets the helper pick the name, which starts with feedback/ and keeps
        // the .txt extension.
        OssUploadResult fromFile = await(helper.uploadFile(file.getPath(), null, callback));
        String fileKey = ((OssUploadResult.Success) fromFile).getObjectKey();
        assertTrue(fileKey.startsWith("feedback/"));
        assertTrue(fileKey.endsWith(".txt"));
        assertArrayEquals("file-content".getBytes(StandardCharsets.UTF_8), stored(fileKey).content);

        await(helper.uploadBytes("byte-content".getBytes(StandardCharsets.UTF_8), "feedback/bytes.bin", callback));
        assertArrayEquals("byte-content".getBytes(StandardCharsets.UTF_8), stored("feedback/bytes.bin").content);

        OssUploadResult fromUri = await(helper.uploadUri(context, Uri.fromFile(file), "feedback/uri.txt", null));
        assertEquals("feedback/uri.txt", ((OssUploadResult.Success) fromUri).getObjectKey());
        assertArrayEquals("file-content".getBytes(StandardCharsets.UTF_8), stored("feedback/uri.txt").content);

        // Idling once more runs any callback events still queued on the main looper before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("progress 100"));
        // The success event carries the full path built from the bucket, the endpoint and the key.
        // The endpoint is the backend's base URL without its last character, its trailing slash.
        assertTrue(events.toString(), events.contains("success " + OSSUploadManager.Companion.getInstance()
                .buildPath("renvizo-upload", BACKEND.baseUrl().substring(0, BACKEND.baseUrl().length() - 1), fileKey)));
    }

    @Test
    public void uploadsFailWhenTheCredentialsAreGone() {
        OssUploadHelper helper = OssUploadHelper.Companion.getInstance();
        // Releasing before the upload leaves no credentials, so the upload ends with
        // IllegalStateException.
        helper.release();
        TestObserver<OssUploadResult> t = helper.uploadBytes(new byte[]{1}, "feedback/x.bin", callback).test();
        t.assertError(IllegalStateException.class);
        // Passes when nothing was stored at all or when no stored object has this key.
        assertTrue(BACKEND.state().ossObjects().isEmpty() || stored("feedback/x.bin") == null);
    }
}
