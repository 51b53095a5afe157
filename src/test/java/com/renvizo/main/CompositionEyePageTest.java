/*
 * Robolectric tests of the composition-eye web page. Each test opens the page through its deep
 * link, which BridgeActivity routes, and then calls the page's bridge methods, either directly on
 * a NativeBridge bound to the page or through the "_dsbridge" JavaScript interface. Answers are
 * collected by Reply and awaited with waitFor. Media is registered under the MediaStore authority:
 * it lists the gallery images the picker reads and records the rows and bytes written to the
 * album. Its static lists are cleared in setUp, so each test starts with an empty gallery and
 * album. Back handling, the timed pick and the error view are driven by idling the main looper.
 */
package com.renvizo.main;

import static com.renvizo.main.SettingsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.blankj.utilcode.util.Utils;
import com.renvizo.action.BridgeActivity;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.preview.PhotoSelectionActivity;
import com.renvizo.preview.viewholder.MaterialPickViewHolder;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import config.AgreementLinks;
import router.RouterCore;
import routing.RouteRegistry;
import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/** The composition-eye page, opened by the app's deep link, and the tasks its JS bridge carries out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompositionEyePageTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    /** A PNG as the page sends it (the app checks the signature only). */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n', 0, 0, 0, 13};
    /**
     * The data URL carries the PNG bytes encoded with NO_WRAP, so it holds no line breaks.
     */
    private static final String PNG_URL = "data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP);

    /** The device's media store: the images the picker lists, the images saved to the album. */
    public static final class Media extends ContentProvider {
        /**
         * The lists and the album file are static so that the provider instance Robolectric
         * creates and the tests share them.
         */
        static final List<File> IMAGES = new ArrayList<>();
        static final List<ContentValues> SAVED = new ArrayList<>();
        static File album;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the external images URI gets rows; any other query gets an empty cursor. Row
            // values are positional, so they line up only with a projection in the order the
            // picker asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
                for (int i = 0; i < IMAGES.size(); i++) {
                    cursor.addRow(new Object[]{IMAGES.get(i).getPath(), 40, 30, 1000L + i, "image/jpeg", 0});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            SAVED.add(values);
            // The returned URI ends with the running count, so the first insert yields ".../1".
            return Uri.withAppendedPath(uri, String.valueOf(SAVED.size()));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every URI opens the same album file in the caller's mode, so the file holds whatever
            // the app last wrote.
            return ParcelFileDescriptor.open(album, ParcelFileDescriptor.parseMode(mode));
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A bridge callback of the page: what it was answered, in order. */
    private static final class Reply implements CompletionHandler<JSONObject> {
        /**
         * A synchronized list is used because the bridge may answer from a background thread while
         * the test thread polls.
         */
        final List<JSONObject> values = Collections.synchronizedList(new ArrayList<>());

        @Override public void complete(JSONObject retValue) { values.add(retValue); }
        /**
         * The no-argument completion stores null, so await() still returns instead of waiting
         * forever.
         */
        @Override public void complete() { values.add(null); }
        @Override public void setProgressData(JSONObject value) { }

        /**
         * Returns only the first answer. Tests that must prove no second answer arrived read
         * values directly.
         */
        JSONObject await() throws InterruptedException {
            waitFor(() -> !values.isEmpty());
            return values.get(0);
        }
    }

    private Application app;

    @Before
    public void setUp() {
        SettingsTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        Media.IMAGES.clear();
        Media.SAVED.clear();
        Media.album = new File(app.getFilesDir(), "album.bin");
        // Registering Media under MediaStore.AUTHORITY routes the app's media queries, inserts and
        // file opens to it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** The page as the app opens it: its link `kapiaction://app/main/compositionEyeH5WebView` (push, splash, clipboard). */
    private static CompositionEyeH5WebViewActivity openFromLink(String query) throws InterruptedException {
        // The policy-agreement flag is stored before the link is sent through BridgeActivity.
        // followStarted then builds the page activity that BridgeActivity starts.
        RouteRegistry.init(RuntimeEnvironment.getApplication(), RouterCore.executor);
        SPGlobal.getNameSPUtils().putBoolean("user_agree_policy_state", true);
        Uri link = Uri.parse("kapiaction://app/main/compositionEyeH5WebView" + query);
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        return SettingsTestSupport.followStarted(bridge, CompositionEyeH5WebViewActivity.class);
    }

    /** What the page's call NAME(ARG) through window._dsbridge answers. */
    private static JSONObject callBridge(DWebView webView, String name, String arg) throws Exception {
        DWebView.Bridge bridge = (DWebView.Bridge) shadowOf(webView).getJavascriptInterface("_dsbridge");
        // A stub unique to each call lets the wait match this call's answer, not a script
        // evaluated earlier.
        String stub = "cb" + System.nanoTime();
        bridge.call(name, "{\"data\":" + arg + ",\"_dscbstub\":\"" + stub + "\"}");
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains(stub));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The answer comes back as a script call, so the text between the first '(' and the last
        // ')' is parsed as JSON and its "data" member is returned.
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getJSONObject("data");
    }

    private static void idle(long millis) {
        // idleFor moves the clock forward by the given time and runs every task that falls due;
        // idle(0) runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A photo in the device's gallery (a 40x30 JPEG). */
    private File galleryPhoto() throws Exception {
        // The media permissions let the picker read the gallery. The 40×30 bitmap is saved as a
        // JPEG at quality 90, and adding it to IMAGES makes Media list it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        File file = new File(app.getFilesDir(), "eye.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Media.IMAGES.add(file);
        return file;
    }

    /** pickAndUpload: the picker the page opened (checked), started with the page's intent. */
    private PhotoSelectionActivity openPicker(CompositionEyeH5WebViewActivity page, Reply reply) throws Exception {
        // The inner-class bridge is bound to this page. idle(0) lets the page start the picker.
        // The wait ends once the picker's adapter holds as many photos as Media lists.
        page.new NativeBridge().h5ToNative_pickAndUpload("{}", reply);
        idle(0);
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(PhotoSelectionActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("extra_caller_id").startsWith("picker:"));
        PhotoSelectionActivity picker = Robolectric.buildActivity(PhotoSelectionActivity.class, intent).setup().get();
        waitFor(() -> picker.pickDialog.pickFragment != null && picker.pickDialog.pickFragment.adapter != null
                && picker.pickDialog.pickFragment.adapter.photos != null
                && picker.pickDialog.pickFragment.adapter.photos.size() == Media.IMAGES.size());
        return picker;
    }

    /** Taps the photo at POSITION in the picker's grid, through the window. */
    private static void tapPhoto(PhotoSelectionActivity picker, int position) {
        // Idling first gives the grid a layout pass; findViewHolderForAdapterPosition returns only
        // holders that are laid out.
        idle(0);
        Finger.tap(((MaterialPickViewHolder) picker.pickDialog.pickFragment.previewList
                .findViewHolderForAdapterPosition(position)).image);
    }

    /** The link opens the page's own address with its source; the bridge answers getUserInfo, sendEvent and backHandle. */
    @Test
    public void deepLinkOpensThePageAndItsBridgeAnswers() throws Exception {
        CompositionEyeH5WebViewActivity page = openFromLink("?key_from=banner&web_url=https%3A%2F%2Fexample.org%2Fx");
        // The expected URL is built from AgreementLinks.compositionEyeUrl with fixed parameters.
        // The link's web_url value does not appear in it, and key_from=banner becomes
        // source=banner.
        assertEquals(AgreementLinks.compositionEyeUrl
                        + "?activity_id=act_composition_eye_2026&material_id=mat_intro_v1&source=banner",
                shadowOf(page.webView).getLastLoadedUrl());

        JSONObject user = callBridge(page.webView, "CompositionEye.h5ToNative_getUserInfo", "{}");
        assertFalse(user.getBoolean("isLoggedIn"));
        assertEquals("1", user.getString("platform"));

        String event = "{\"eventName\":\"composition_eye_intro_show\",\"payload\":{\"step\":1}}";
        // A recognised event name gets success true, and the unrecognised name "other" gets
        // success false.
        assertTrue(callBridge(page.webView, "CompositionEye.h5ToNative_sendEvent", event).getBoolean("success"));
        assertFalse(callBridge(page.webView, "CompositionEye.h5ToNative_sendEvent", "{\"eventName\":\"other\"}")
                .getBoolean("success"));

        assertTrue(callBridge(page.webView, "CompositionEye.h5ToNative_backHandle", "{}").getBoolean("success"));
        // The page finishes after answering, so its finishing state is polled.
        waitFor(page::isFinishing);
    }

    /** The photo tapped in the picker reaches the page as a JPEG data URL, and the picker closes. */
    @Test
    public void pickedPhotoReachesThePage() throws Exception {
        galleryPhoto();
        CompositionEyeH5WebViewActivity page = openFromLink("");
        Reply reply = new Reply();
        PhotoSelectionActivity picker = openPicker(page, reply);
        // One tap picks: the multi-pick panel (count, Import) is hidden.
        assertEquals(View.GONE, picker.pickDialog.pickFragment.selectPanel.getVisibility());

        tapPhoto(picker, 0);

        JSONObject result = reply.await();
        assertTrue(result.getBoolean("success"));
        assertTrue(result.getString("image_data").startsWith("data:image/jpeg;base64,"));
        assertEquals(40, result.getInt("width"));
        assertEquals(30, result.getInt("height"));
        assertTrue(picker.isFinishing());
        // After the photo is delivered, the picker session is back at IDLE.
        assertEquals(CompositionEyePickerSession.State.IDLE, page.pickerSession.state);
    }

    /** A second pick while the picker is open is refused; closing the picker without a photo cancels the pick. */
    @Test
    public void closingThePickerWithoutAPhotoCancelsThePick() throws Exception {
        CompositionEyeH5WebViewActivity page = openFromLink("");
        Reply reply = new Reply();
        page.new NativeBridge().h5ToNative_pickAndUpload("{}", reply);
        idle(0);
        // The first pick's intent is kept. While that pick is open, a second request is answered
        // at once with fail_reason "busy".
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;

        Reply second = new Reply();
        page.new NativeBridge().h5ToNative_pickAndUpload("{}", second);
        assertEquals("busy", second.await().getString("fail_reason"));

        // Returning RESULT_CANCELED with no data answers the first pick as cancelled and shows the
        // cancellation toast.
        shadowOf(page).receiveResult(intent, Activity.RESULT_CANCELED, null);
        JSONObject result = reply.await();
        assertTrue(result.getBoolean("cancelled"));
        assertEquals("cancelled", result.getString("fail_reason"));
        assertEquals(app.getString(R.string.main_composition_eye_pick_cancelled), ShadowToast.getTextOfLatestToast());
    }

    /** A chosen photo not ready within 8 s ends the pick as timed out; the late photo is not sent after it. */
    @Test
    public void photoNotPreparedInTimeEndsThePick() throws Exception {
        galleryPhoto();
        CompositionEyeH5WebViewActivity page = openFromLink("");
        Reply reply = new Reply();
        PhotoSelectionActivity picker = openPicker(page, reply);
        CountDownLatch busy = new CountDownLatch(1);
        // This task occupies ioExecutor until the latch opens, so the tapped photo cannot be
        // prepared in time.
        page.ioExecutor.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });

        tapPhoto(picker, 0);
        // No answer arrives at 7.9 s. By 8.1 s the 8-second limit has passed and the pick ends
        // with "timeout".
        idle(7_900);
        assertTrue(reply.values.isEmpty());
        idle(200);
        JSONObject result = reply.await();
        assertEquals("timeout", result.getString("fail_reason"));

        // Releasing the executor and waiting for it to finish lets the late preparation complete.
        // There is still exactly one answer, and the picker is not closed by it.
        busy.countDown();
        page.ioExecutor.shutdown();
        page.ioExecutor.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
        idle(100);
        assertEquals(1, reply.values.size());
        assertFalse(picker.isFinishing());
    }

    /** shareImage: an app that is not installed is refused; WeChat Moments gets the image through the share sheet. */
    @Test
    public void shareHandsTheImageToWeChat() throws Exception {
        CompositionEyeH5WebViewActivity page = openFromLink("");
        Reply missing = new Reply();
        // Nothing is installed for the "xhs" channel yet, so the share is refused with
        // "not_installed".
        page.new NativeBridge().h5ToNative_shareImage("{\"channel\":\"xhs\",\"image_data\":\"" + PNG_URL + "\"}", missing);
        assertEquals("not_installed", missing.await().getString("share_result"));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        // Installing a package with this name makes the "WX_Timeline" channel available.
        shadowOf(page.getPackageManager()).installPackage(wechat);
        Reply shared = new Reply();
        page.new NativeBridge().h5ToNative_shareImage(
                "{\"channel\":\"WX_Timeline\",\"title\":\"My eye\",\"image_data\":\"" + PNG_URL + "\"}", shared);

        JSONObject result = shared.await();
        assertTrue(result.getBoolean("success"));
        assertEquals("shared", result.getString("share_result"));
        // The share goes out as ACTION_SEND aimed at that package, with the title as EXTRA_TEXT.
        // The image is passed as a content URI whose authority is the app's package name plus
        // ".provider".
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("My eye", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
    }

    /** saveImage: the page's image is written to the album (Pictures/Kapi); a payload that is no image is refused. */
    @Test
    public void saveImageWritesToTheAlbum() throws Exception {
        CompositionEyeH5WebViewActivity page = openFromLink("");
        Reply saved = new Reply();
        page.new NativeBridge().h5ToNative_saveImage(
                "{\"image_data\":\"" + PNG_URL + "\",\"filename\":\"my eye.jpg\"}", saved);

        JSONObject result = saved.await();
        assertTrue(result.getBoolean("success"));
        // "my eye.jpg" is stored as "my_eye.png": the space becomes an underscore and the
        // extension follows the image data, not the requested name. The album file then holds
        // exactly the PNG bytes.
        assertEquals("my_eye.png", Media.SAVED.get(0).getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("Pictures/Kapi", Media.SAVED.get(0).getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertTrue(Arrays.equals(PNG, Files.readAllBytes(Media.album.toPath())));

        Reply refused = new Reply();
        // The text "hello" is labelled image/png but is not a PNG, so it is refused. SAVED still
        // has one row, so no album row was inserted for it.
        String text = Base64.encodeToString("hello".getBytes(), Base64.NO_WRAP);
        page.new NativeBridge().h5ToNative_saveImage("{\"image_data\":\"data:image/png;base64," + text + "\"}", refused);
        assertEquals("save_failed", refused.await().getString("fail_reason"));
        assertEquals(1, Media.SAVED.size());
    }

    /** Back asks the page first: it may keep the press; when it does not answer within 300 ms the page closes. */
    @Test
    public void backAsksThePageFirst() throws Exception {
        CompositionEyeH5WebViewActivity page = openFromLink("");
        page.onBackPressed();
        idle(0);
        // A back press first evaluates the page's nativeToH5_onBackPressed handler. An answer with
        // handled true keeps the page open.
        assertTrue(shadowOf(page.webView).getLastEvaluatedJavascript().contains("nativeToH5_onBackPressed"));
        shadowOf(page.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"handled\":true}");
        idle(400);
        assertFalse(page.isFinishing());

        // With no answer, the page is still open at 200 ms and finishing at 400 ms, which is
        // consistent with a 300 ms limit.
        page.onBackPressed();
        idle(200);
        assertFalse(page.isFinishing());
        idle(200);
        assertTrue(page.isFinishing());
    }

    /** A failed page shows the error view; retry hides it and loads the page again, and back asks the page again. */
    @Test
    public void failedPageShowsTheErrorViewAndRetryReloads() throws Exception {
        CompositionEyeH5WebViewActivity page = openFromLink("");
        String pageUrl = page.url;
        // Intercepting the app-scheme link returns true and loads the new address in the same web
        // view.
        CompositionEyeWebViewClient client = (CompositionEyeWebViewClient) shadowOf(page.webView).getWebViewClient();
        // The page's own link to another campaign loads in place.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, request("kapiaction://composition-eye?source=poster")));
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().endsWith("source=poster"));

        // An HTTP 502 on the current page shows the error view and sets pageLoadFailed.
        client.onReceivedHttpError(page.webView, request(shadowOf(page.webView).getLastLoadedUrl()),
                new WebResourceResponse("text/html", "utf-8", 502, "Bad Gateway", null, null));
        assertEquals(View.VISIBLE, page.errorView.getVisibility());
        assertTrue(page.pageLoadFailed);

        idle(200); // the error view fades in
        Finger.tap(page.findViewById(R.id.main_composition_eye_retry));
        assertEquals(View.GONE, page.errorView.getVisibility());
        // Retry loads the page's original url, not the poster address loaded before the error.
        assertEquals(pageUrl, shadowOf(page.webView).getLastLoadedUrl());
        page.onBackPressed();
        // After retry, back again asks the page first, so the activity does not finish at once.
        assertFalse(page.isFinishing());
    }

    /**
     * A minimal main-frame GET request, made with a gesture and without headers, as the client
     * callbacks receive it.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
