package render;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Size;
import android.view.Surface;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;
import com.renvizo.core.BeautyCallback;
import com.renvizo.core.CallbackRegistry;
import com.renvizo.core.CanvasSize;
import com.renvizo.core.Effect;
import com.renvizo.core.FilterEffect;
import com.renvizo.core.RenderConfig;
import com.renvizo.core.ThemeMediaCallback;
import com.renvizo.preview.bean.frame.OutBorderBean;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.preview.PreviewFilterGLSurfaceView;
import com.renvizo.preview.utils.border.BorderHelper;
import com.sensetime.renderlib.FilterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import provider.ImageRenderResProvider;

/**
 * The import editor's preview renderer: draws the current photo (from its resource provider) or
 * the player's video frames through the theme's filter and the registered effects. Work that
 * touches GL goes to the GL thread (queueTask); the UI reads the sizes it publishes.
 */
public class PreviewRenderer implements GLSurfaceView.Renderer, Player.Listener, VideoFrameMetadataListener {
    public final PreviewFilterGLSurfaceView glView;
    public volatile boolean pictureMode;
    public final boolean isLive;
    public final CallbackRegistry callbackRegistry = new CallbackRegistry();
    public final RenderConfig renderConfig = new RenderConfig();
    public final ThemeMediaCallback themeMediaCallback = new ThemeMediaCallback();
    public final BeautyCallback beautyCallback = new BeautyCallback();
    public volatile ImageRenderResProvider imageRenderResProvider;
    public final float[] transformMatrix = new float[16];
    public volatile boolean resumed;
    public RendererInitTask initTask;
    /** Draw the next frame even when nothing changed. */
    public volatile boolean forceRender;
    /** Picture mode: the renderer pulls the image from the provider itself when a frame is drawn. */
    public volatile boolean pullMode;
    /** Show one still frame (a live photo's cover) instead of the running video. */
    public volatile boolean staticFrame;
    /** Off: nothing is drawn (the screen shows a plain image in the preview's place). */
    public volatile boolean renderEnabled = true;
    public volatile int frameRate;
    public volatile int frameWidth;
    public volatile int frameHeight;
    public volatile int videoTexture = -1;
    /** The size drawn at, as the screen reads it. */
    public final CanvasSize canvasSize = new CanvasSize();
    public final AtomicReference<Size> outputSize = new AtomicReference<>(new Size(0, 0));
    public final AtomicReference<RectF> contentFrame = new AtomicReference<>();
    public final AtomicReference<Surface> surfaceRef = new AtomicReference<>();
    public final ResourceLoader resourceLoader = new ResourceLoader();
    public final ImageTask imageTask = new ImageTask();
    public final FilterManager filterManager;
    public volatile String themePath;
    public volatile OutBorderBean border;
    public volatile boolean showOriginal;
    public volatile Bitmap image;
    private final RenderTarget renderTarget = new RenderTarget();
    private final ImageInfo imageInfo = new ImageInfo();
    private final List<Runnable> frameCallbacks = new ArrayList<>();
    private final List<Runnable> readyCallbacks = new ArrayList<>();
    private volatile boolean ready;
    private boolean glReady;

    public PreviewRenderer(PreviewFilterGLSurfaceView glView, boolean pictureMode, boolean isLive) {
        this.glView = glView;
        this.pictureMode = pictureMode;
        this.isLive = isLive;
        this.filterManager = new FilterManager(glView.getContext());
        renderTarget.view = glView;
        Matrix.setIdentityM(transformMatrix, 0);
    }

    /** The theme's resources are (re)loaded on the GL thread; resourceLoader.pendingTask is set until then. */
    public void setThemePath(String path) {
        themePath = path;
        refreshTheme();
    }

    public void refreshTheme() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                filterManager.setFilter(themePath);
                if (resourceLoader.pendingTask == this) {
                    resourceLoader.pendingTask = null;
                }
            }
        };
        resourceLoader.pendingTask = task;
        queueTask(task);
        glView.requestRender();
    }

    /** The key the rendered results of a theme are cached under. */
    public String getThemeKey(ThemeEntity theme) {
        return theme == null ? "default" : theme.getKey() + "@" + theme.getInstallPath();
    }

    /** The inner border drawn by GL (null: none). */
    public void setBorder(OutBorderBean border, BorderHelper helper, ThemeEntity theme, boolean render) {
        this.border = border;
        filterManager.setParam("border-filter", helper == null ? null : helper.getFilterPath());
        if (render) {
            glView.requestRender();
        }
    }

    /** A still frame is to be shown: not ready until the provider's image has been taken up. */
    public void prepareFrame() {
        ready = false;
        refreshImage();
    }

    public boolean isReady() {
        return ready;
    }

    /** Takes up the provider's current image on the GL thread; imageTask.pendingSource is set until then. */
    public void refreshImage() {
        ImageRenderResProvider provider = imageRenderResProvider;
        if (provider == null) {
            return;
        }
        imageTask.pendingSource = provider.getSource();
        queueTask(this::loadImage);
        glView.requestRender();
    }

    void loadImage() {
        ImageRenderResProvider provider = imageRenderResProvider;
        String source = imageTask.pendingSource;
        if (provider == null || source == null) {
            return;
        }
        Bitmap bitmap = provider.loadImage(source);
        if (bitmap != null) {
            image = bitmap;
            imageInfo.size = new Size(bitmap.getWidth(), bitmap.getHeight());
            filterManager.processBitmap(bitmap);
        }
        if (source.equals(imageTask.pendingSource)) {
            imageTask.pendingSource = null;
        }
        markReady();
    }

    /** The registered effects' parameters changed: they are drawn from the next frame. */
    public void refreshEffect() {
        callbackRegistry.commit();
        forceRender = true;
        glView.requestRender();
    }

    public void showOriginal() {
        showOriginal = true;
        glView.requestRender();
    }

    public void showEffect() {
        showOriginal = false;
        glView.requestRender();
    }

    public void setContentSize(int width, int height) {
        imageInfo.size = new Size(width, height);
    }

    public void updateViewport(int width, int height) {
        Size size = new Size(width, height);
        outputSize.set(size);
        renderTarget.outputSize = size;
        canvasSize.width = width;
        canvasSize.height = height;
        filterManager.setTargetFrame(0, 0, width, height);
    }

    public void queueTask(Runnable task) {
        glView.queueEvent(task);
    }

    /** Runs once the next frame has been drawn. */
    public void runOnFrameRendered(Runnable callback) {
        synchronized (frameCallbacks) {
            frameCallbacks.add(callback);
        }
        glView.requestRender();
    }

    /** Runs now when the content is ready, else when it gets so (image taken up or first video frame drawn). */
    public void addReadyCallback(Runnable callback) {
        synchronized (readyCallbacks) {
            if (!ready) {
                readyCallbacks.add(callback);
                return;
            }
        }
        callback.run();
    }

    void markReady() {
        List<Runnable> callbacks;
        synchronized (readyCallbacks) {
            ready = true;
            callbacks = new ArrayList<>(readyCallbacks);
            readyCallbacks.clear();
        }
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }

    public RenderTarget getRenderTarget() {
        return renderTarget;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    void releaseGl() {
        if (glReady) {
            filterManager.releaseGL();
            glReady = false;
        }
        initTask = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        filterManager.initGL();
        glReady = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        updateViewport(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (!renderEnabled) {
            return;
        }
        if (!glReady) {
            onSurfaceCreated(gl, null);
        }
        if (pictureMode && pullMode && imageTask.pendingSource != null) {
            loadImage();
        }
        for (Effect effect : callbackRegistry.effects) {
            if (effect instanceof FilterEffect) {
                filterManager.setFilter(((FilterEffect) effect).getResPath());
            }
            filterManager.params.putAll(effect.params);
        }
        filterManager.setParam("show-original", showOriginal);
        filterManager.setParam("video-mode", renderConfig.videoMode);
        if (!pictureMode && videoTexture >= 0) {
            filterManager.setInputTexture(videoTexture, frameWidth, frameHeight, 0);
        }
        filterManager.onDrawFrame();
        forceRender = false;
        List<Runnable> callbacks;
        synchronized (frameCallbacks) {
            callbacks = new ArrayList<>(frameCallbacks);
            frameCallbacks.clear();
        }
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        markReady();
    }

    @Override
    public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, @Nullable MediaFormat mediaFormat) {
        frameWidth = format.width;
        frameHeight = format.height;
    }

    /** Where the preview is drawn: the view and the size of the output. */
    public static final class RenderTarget {
        public View view;
        public Size outputSize = new Size(0, 0);
    }

    /** The content being drawn: its size in pixels. */
    public static final class ImageInfo {
        public Size size = new Size(0, 0);
    }

    /** The theme resources being loaded: the load still queued, or null. */
    public static final class ResourceLoader {
        public volatile Runnable pendingTask;
    }

    /** The image being taken up: the source still to load, or null. */
    public static final class ImageTask {
        public volatile String pendingSource;
    }
}
