/*
 * Robolectric tests that drive CameraView against fake cameras and check what comes out of it:
 * frames, files, listener callbacks, Camera2 requests and failure reports. Each test registers
 * fake devices first (addCamera1 through ShadowCamera, addCamera2 through the CameraManager
 * shadow), may pick the engine with useEngine, then builds the view with hostCameraView, gives its
 * GL surface a size and calls onResume. Background work is waited for with await, which keeps
 * running the main looper until a condition holds. Listener turns each capture callback into a
 * string, so a test checks the whole order with one equality on the list's text.
 */
package com.renvizo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Range;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.renvizo.camera.display.BaseCameraDisplay;
import com.renvizo.camera.engine.Camera1;
import com.renvizo.camera.engine.Camera2;
import com.renvizo.core.EffectGroup;
import com.renvizo.core.FilterEffect;
import com.renvizo.preview.DataTestSupport;
import com.renvizo.preview.FilterReporter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import capture.CaptureCallback;
import capture.PictureResult;
import capture.RecordingInfo;
import capture.VideoResult;
import recorder.VideoRecorder;

/**
 * The camera view on Robolectric's camera shadows: the engine the setting picks opens the camera,
 * frames go through the render pipeline, a photo and a video come out as files, camera switch and
 * ratio reopen the camera, manual controls reach the Camera2 request, and a failed open is
 * reported and reopened. A plain Application hosts the view: the camera needs none of the app's
 * start-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraViewTest {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    /**
     * Gives each test its own root directory, removed after the test, for the photo and video
     * files it writes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    /** Records what the display tells the capture listener. */
    static final class Listener extends CaptureCallback {
        /**
         * One entry per callback in arrival order, so a test compares the whole sequence at once,
         * e.g. "[start, end, video]".
         */
        final List<String> events = new ArrayList<>();
        PictureResult picture;
        VideoResult video;
        String recordingPath;

        @Override
        public void onPictureTaken(PictureResult pictureResult) {
            events.add("picture");
            picture = pictureResult;
        }

        @Override
        public void onPictureError(Throwable throwable) {
            // The throwable's text goes into the entry, so an unexpected error shows up in the
            // failed assertion's message.
            events.add("pictureError " + throwable);
        }

        @Override
        public void onVideoRecordingStart() {
            events.add("start");
        }

        @Override
        public void onVideoRecordingEnd(String path, RecordingInfo recordingInfo) {
            events.add("end");
            // Kept so a test can check that the reported path is the file it asked for.
            recordingPath = path;
        }

        @Override
        public void onVideoTaken(VideoResult videoResult) {
            events.add("video");
            video = videoResult;
        }

        @Override
        public void onVideoError(VideoRecorder.RecordError recordError) {
            events.add("videoError");
        }
    }

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // The preview band's size is kept process-wide; a fresh process starts without one.
        BaseCameraDisplay.displayWidth = 0;
        BaseCameraDisplay.displayHeight = 0;
    }

    private void useEngine(int type) {
        // The key goes into the preferences file named after the package, and commit writes it
        // before returning; callers set it before hostCameraView, and the CameraX test leaves it
        // unset and still sees "CameraX".
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("key_camera_engine_type", type).commit();
    }

    private static void addCamera1(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Front lenses get 270 and back lenses 90, so each of the two registered cameras has its
        // own sensor orientation.
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(id, info);
    }

    private void addCamera2(String id) {
        // One back lens with exposure steps -6..6, 4x maximum digital zoom, a 4000x3000 active
        // array and one AF and one AE region; the expected crop, exposure and focus values in the
        // Camera2 test are derived from these numbers.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-6, 6));
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4.0f);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }

    private CameraView hostCameraView() {
        // setup() takes the activity through create, start and resume; idling the main looper
        // afterwards runs the pending layout, so the view has a size before tests read getWidth
        // and getHeight.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CameraView cameraView = new CameraView(activity);
        activity.setContentView(cameraView);
        shadowOf(Looper.getMainLooper()).idle();
        return cameraView;
    }

    private static void await(String what, BooleanSupplier condition) {
        // Deadline of ten seconds in nanoseconds; each pass checks the condition, runs due
        // main-looper work, then sleeps 5 ms, and passing the deadline fails with the given label.
        long until = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > until) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Camera1 delivers one NV21 preview frame, as the device would. */
    private static void deliverFrame(Camera1 engine) {
        Camera camera = engine.camera;
        // An NV21 frame is a full-size Y plane plus interleaved V and U at a quarter size each, so
        // width*height*3/2 bytes; a 640x480 preview gives 460800 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[engine.previewWidth * engine.previewHeight * 3 / 2]);
    }

    private CameraView openCamera1() {
        // Registers a back camera as id 0 and a front camera as id 1, so switchCamera has a front
        // lens to go to; the surface gets its size before onResume, and the method returns only
        // once the engine is previewing and the display is ready.
        useEngine(1);
        addCamera1(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera1(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        CameraView cameraView = hostCameraView();
        BaseCameraDisplay display = cameraView.getCameraDisplay();
        DataTestSupport.giveSurface(cameraView.glSurfaceView, 480, 800);
        display.onResume();
        await("camera1 preview", () -> display.cameraEngine.previewing && display.cameraReady);
        return cameraView;
    }

    @Test
    public void photoOfChosenRatioWithFilterComesOutAsFile() throws Exception {
        CameraView cameraView = openCamera1();
        BaseCameraDisplay display = cameraView.getCameraDisplay();
        assertTrue(display.cameraEngine instanceof Camera1);
        assertEquals("Camera1", cameraView.getEngineTypeString());
        Listener listener = new Listener();
        display.cameraListener = listener;
        EffectGroup group = new EffectGroup();
        FilterEffect filter = new FilterEffect();
        filter.setResPath("/filters/film_01");
        filter.setParam(0.8f, "filter-intensity");
        group.addEffect(filter);
        display.setEffectGroup(group);
        // A new ratio reopens the camera, so the wait makes sure the new preview runs before a
        // frame is delivered; the 1:1 ratio is why the picture is later expected to be square.
        cameraView.setDisplayRatio(1.0f);
        await("reopen for the ratio", () -> display.cameraEngine.previewing && display.cameraReady);

        Camera1 engine = (Camera1) display.cameraEngine;
        deliverFrame(engine);
        await("frame rendered", () -> display.frameCount >= 1);
        // The filter set through the effect group must have reached the filter manager once a
        // frame has been rendered, path and intensity alike.
        assertEquals("/filters/film_01", display.filterManager.filterPath);
        assertEquals(0.8f, (Float) display.filterManager.params.get("filter-intensity"), 0.001f);

        display.takePicture();
        await("picture", () -> !listener.events.isEmpty());
        assertEquals("[picture]", listener.events.toString());
        PictureResult picture = listener.picture;
        // Robolectric's camera gives no JPEG bytes, so the rendered preview is read back.
        assertTrue(picture.isSnapshot);
        // Width equals height because of the 1.0 display ratio set above.
        assertEquals(picture.width, picture.height);
        File file = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture.data);
        }
        assertTrue(file.length() > 0);
    }

    @Test
    public void videoIsRecordedToFile() throws Exception {
        // The device's H.264 encoder: frame-sized buffers, output is the input.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
                (in, out) -> out.put(in)));
        CameraView cameraView = openCamera1();
        BaseCameraDisplay display = cameraView.getCameraDisplay();
        Listener listener = new Listener();
        display.cameraListener = listener;
        List<Long> encoded = new ArrayList<>();
        // Collects one timestamp in microseconds per encoded frame; three delivered frames must
        // give at least three entries.
        cameraView.setEncodeVideoCallback(ptsUs -> encoded.add(ptsUs));
        File output = new File(folder.getRoot(), "video.mp4");

        cameraView.startVideoCapture(output, 90);
        Camera1 engine = (Camera1) display.cameraEngine;
        // Each frame is awaited before the next is delivered, so recordedFrames climbs to 1, 2 and
        // 3 in turn and no frame is lost to another one being in flight.
        for (int i = 0; i < 3; i++) {
            deliverFrame(engine);
            int expected = i + 1;
            await("frame encoded", () -> display.recordedFrames >= expected);
        }
        cameraView.stopVideo();
        await("video result", () -> listener.video != null);

        // Start, end and video must come in that order, each exactly once, with no error between
        // them.
        assertEquals("[start, end, video]", listener.events.toString());
        assertEquals(output.getPath(), listener.recordingPath);
        assertEquals(output, listener.video.file);
        assertTrue(encoded.size() >= 3);
        assertTrue("video file has data", output.length() > 0);
        assertNotNull(listener.video.thumbnail);
    }

    @Test
    public void videoThatCannotBeWrittenIsReportedAsAnError() {
        CameraView cameraView = openCamera1();
        BaseCameraDisplay display = cameraView.getCameraDisplay();
        Listener listener = new Listener();
        display.cameraListener = listener;
        // The folder the file should go in is gone, so the muxer cannot open it.
        File output = new File(new File(folder.getRoot(), "missing"), "video.mp4");

        // No frame is delivered: the error must come from opening the output alone, and it must be
        // the only event.
        cameraView.startVideoCapture(output, 90);
        await("recording error", () -> !listener.events.isEmpty());
        assertEquals("[videoError]", listener.events.toString());
    }

    @Test
    public void switchingCameraAndRatioReopenTheCamera() {
        CameraView cameraView = openCamera1();
        BaseCameraDisplay display = cameraView.getCameraDisplay();
        Camera firstCamera = ((Camera1) display.cameraEngine).camera;

        cameraView.switchCamera();
        // Waiting for switchingCamera to clear as well as for previewing keeps the check from
        // passing on the old preview before the switch has begun.
        await("front camera", () -> !display.switchingCamera && display.cameraEngine.previewing);
        assertEquals(1, cameraView.getFacing());
        // Id 1 is the front camera registered in openCamera1.
        assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
        Camera frontCamera = ((Camera1) display.cameraEngine).camera;
        assertNotSame(firstCamera, frontCamera);

        // A ratio change reopens the camera with the same facing, so the last opened id stays 1
        // while the Camera object changes.
        cameraView.setDisplayRatio(16f / 9f);
        await("reopen", () -> ((Camera1) display.cameraEngine).camera != frontCamera
                && display.cameraEngine.previewing && display.cameraReady);
        assertEquals(16f / 9f, display.cameraEngine.displayRatio, 0.001f);
        assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
    }

    /**
     * Builds a MotionEvent with one or two pointers: pointer 0 at (x0, y0), pointer 1 at (x1, y1);
     * with one pointer the second pair is ignored.
     */
    private static MotionEvent event(int action, float x0, float y0, float x1, float y1, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = i == 0 ? y0 : y1;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void zoomFocusExposureAndWhiteBalanceReachTheCamera2Request() {
        useEngine(2);
        addCamera2("0");
        CameraView cameraView = hostCameraView();
        BaseCameraDisplay display = cameraView.getCameraDisplay();
        DataTestSupport.giveSurface(cameraView.glSurfaceView, 480, 800);
        display.onResume();
        await("camera2 session", () -> display.cameraEngine.previewing);
        Camera2 engine = (Camera2) display.cameraEngine;

        // Pinch: the fingers move from 100 px to 200 px apart, zoom 0 -> 0.5, i.e. 2.5x of 4x.
        float x = cameraView.getWidth() / 2f;
        float y = cameraView.getHeight() / 2f;
        cameraView.onTouchEvent(event(MotionEvent.ACTION_DOWN, x - 50, y, 0, 0, 1));
        // The second finger's index 1 is shifted into the action's pointer-index bits, so the
        // event reports that pointer as the one going down.
        cameraView.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x - 50, y, x + 50, y, 2));
        cameraView.onTouchEvent(event(MotionEvent.ACTION_MOVE, x - 100, y, x + 100, y, 2));
        cameraView.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x - 100, y, x + 100, y, 2));
        cameraView.onTouchEvent(event(MotionEvent.ACTION_UP, x - 100, y, 0, 0, 1));
        assertEquals(0.5f, cameraView.getZoomRatio(), 0.001f);
        // At 2.5x the crop of the 4000x3000 array is 1600x1200, centred: (4000-1600)/2 = 1200 and
        // (3000-1200)/2 = 900, giving Rect(1200, 900, 2800, 2100).
        await("zoom request", () -> new Rect(1200, 900, 2800, 2100).equals(
                engine.lastRepeatingRequest.get(CaptureRequest.SCALER_CROP_REGION)));

        cameraView.setExposureCompensation(0.5f, null);
        // The expected 3 is half of the upper end of the -6..6 compensation range set in
        // addCamera2.
        await("exposure request", () -> Integer.valueOf(3).equals(
                engine.lastRepeatingRequest.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION)));

        display.cameraEngine.setWhiteBalance(3200);
        // A white balance in kelvin must turn auto white balance off and put colour-correction
        // gains into the request.
        await("white balance request", () -> Integer.valueOf(CaptureRequest.CONTROL_AWB_MODE_OFF).equals(
                engine.lastRepeatingRequest.get(CaptureRequest.CONTROL_AWB_MODE)));
        assertNotNull(engine.lastRepeatingRequest.get(CaptureRequest.COLOR_CORRECTION_GAINS));

        // Tap in the middle of the preview: focus and metering go to that point.
        cameraView.onTouchEvent(event(MotionEvent.ACTION_DOWN, x, y, 0, 0, 1));
        cameraView.onTouchEvent(event(MotionEvent.ACTION_UP, x, y, 0, 0, 1));
        CaptureRequest[] focus = new CaptureRequest[1];
        // The one-element array lets the lambda keep the request it checked, so the assertions
        // below read that same request and not a later one.
        await("focus request", () -> (focus[0] = engine.lastRepeatingRequest).get(CaptureRequest.CONTROL_AF_REGIONS) != null);
        MeteringRectangle region = focus[0].get(CaptureRequest.CONTROL_AF_REGIONS)[0];
        // The centre of the 4000x3000 active array is (2000, 1500); a tap in the middle of the
        // view must put the focus region around it.
        assertTrue(region.getRect().contains(2000, 1500));
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AF_MODE_AUTO), focus[0].get(CaptureRequest.CONTROL_AF_MODE));
    }

    @Test
    public void defaultCameraXEngineThatCannotOpenFallsBackToCamera2() {
        // No engine is chosen, so the default CameraX engine is used; only a Camera2 device
        // exists, and the test expects a reported open failure and then a Camera2 preview.
        addCamera2("0");
        CameraView cameraView = hostCameraView();
        BaseCameraDisplay display = cameraView.getCameraDisplay();
        assertEquals("CameraX", cameraView.getEngineTypeString());
        DataTestSupport.giveSurface(cameraView.glSurfaceView, 480, 800);

        display.onResume();
        await("camera2 preview", () -> display.cameraEngine instanceof Camera2 && display.cameraEngine.previewing);
        assertTrue(hasResult((FilterReporter) display.statsHolder.reporter, "camera_open_failed"));
    }

    @Test
    public void failedOpenIsReportedAndTheCameraReopened() {
        useEngine(2);
        CameraView cameraView = hostCameraView();
        BaseCameraDisplay display = cameraView.getCameraDisplay();
        DataTestSupport.giveSurface(cameraView.glSurfaceView, 480, 800);
        FilterReporter reporter = (FilterReporter) display.statsHolder.reporter;

        // No camera yet: the open fails, is reported, and a reopen is scheduled.
        display.onResume();
        await("failure report", () -> hasResult(reporter, "camera_open_failed"));
        // The camera is added only after the failure has been reported, so the scheduled reopen is
        // the first open that can find it.
        addCamera2("0");
        // Moving the main-looper clock on by the reopen delay runs the scheduled reopen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseCameraDisplay.REOPEN_DELAY_MS));
        await("reopened", () -> display.cameraEngine.previewing && display.cameraReady);

        // A tele lens the device does not have: reported, and the main lens is opened again.
        int reports = reporter.events.size();
        display.openLens(2);
        // Lens 2 does not exist, so the display must report the failure and come back to lens 0
        // with a running preview.
        await("lens fallback", () -> reporter.events.size() > reports && display.currentLens == 0
                && display.cameraEngine.previewing && display.cameraReady);
        assertEquals("camera_open_failed", reporter.events.get(reporter.events.size() - 1).get("result"));
    }

    private static boolean hasResult(FilterReporter reporter, String result) {
        // Scans the events while holding the list's monitor and returns true on the first event
        // whose "result" equals the given string; an empty list or no match gives false.
        synchronized (reporter.events) {
            for (Map<String, Object> event : reporter.events) {
                if (result.equals(event.get("result"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
