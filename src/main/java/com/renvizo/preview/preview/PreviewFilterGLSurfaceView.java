/*
 * A GLSurfaceView that drives a PreviewRenderer. Theme media, picture mode and an ExoPlayer are
 * all routed into that renderer. init builds the renderer from the current pictureMode and isLive
 * flags, so those must be set first, and the methods that read renderer need init to have run.
 * Theme media is switched by adding or removing the renderer's ThemeMediaCallback in its
 * CallbackRegistry and setting a source. setPlayer attaches the player to the renderer and
 * surface, and onPause pauses the renderer on the GL thread and releases the surfaces.
 */
package com.renvizo.preview.preview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayer;
import com.renvizo.core.BeautyCallback;
import com.renvizo.core.CallbackRegistry;
import com.renvizo.core.RenderConfig;
import com.renvizo.core.ThemeMediaCallback;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.event.SwitchThemeEvent;

import provider.ImageRenderResProvider;
import render.PauseTask;
import render.PreviewRenderer;
import render.RendererInitTask;

public final class PreviewFilterGLSurfaceView extends GLSurfaceView {
    /**
     * Bound to the looper of the thread that constructs the view.
     */
    public final Handler mainHandler = new Handler();
    public PreviewRenderer renderer;
    public boolean pictureMode;
    public boolean isLive;
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    public ExoPlayer player;

    public PreviewFilterGLSurfaceView(Context context) {
        this(context, null);
    }

    public PreviewFilterGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsLive() {
        isLive = true;
    }

    /**
     * Uses 8-bit RGBA with no depth or stencil buffer; the custom context and surface factories
     * replace GLSurfaceView's defaults.
     */
    public final void init() {
        renderer = new PreviewRenderer(this, pictureMode, isLive);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setEGLContextFactory(new ContextFactory());
        setEGLWindowSurfaceFactory(new WindowSurfaceFactory());
        setRenderer(renderer);
        // Frames are drawn only when requestRender is called.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Exceptions, including a null renderer before init, are printed and swallowed.
     */
    public final void playUrl(String source, boolean isGif) {
        try {
            PreviewRenderer renderer = this.renderer;
            ThemeMediaCallback themeMediaCallback = renderer.themeMediaCallback;
            CallbackRegistry callbackRegistry = renderer.callbackRegistry;
            // The contains check keeps the callback from being registered twice.
            if (!callbackRegistry.effects.contains(themeMediaCallback)) {
                callbackRegistry.add(renderer.themeMediaCallback);
            }
            // videoMode is set before the source, so the new media is read in the right mode.
            renderer.renderConfig.videoMode = isGif;
            renderer.themeMediaCallback.setSource(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleSwitchTheme(final SwitchThemeEvent event) {
        PreviewRenderer renderer = this.renderer;
        String mediaPath = event.themeInstallUrl;
        boolean empty = TextUtils.isEmpty(mediaPath);
        RenderConfig renderConfig = renderer.renderConfig;
        CallbackRegistry callbackRegistry = renderer.callbackRegistry;
        // An empty install address removes theme media, while a non-empty one registers the
        // callback and sets it as source. In both cases videoMode follows the entity, or is false
        // without one.
        if (empty) {
            ThemeMediaCallback themeMediaCallback = renderer.themeMediaCallback;
            if (callbackRegistry.effects.contains(themeMediaCallback)) {
                callbackRegistry.remove(renderer.themeMediaCallback);
            }
            ThemeEntity themeEntity = event.themeEntity;
            if (themeEntity == null) {
                renderConfig.videoMode = false;
            } else {
                renderConfig.videoMode = themeEntity.isPicture2VideoMode();
            }
        } else {
            ThemeMediaCallback themeMediaCallback = renderer.themeMediaCallback;
            if (!callbackRegistry.effects.contains(themeMediaCallback)) {
                callbackRegistry.add(renderer.themeMediaCallback);
            }
            ThemeEntity themeEntity = event.themeEntity;
            if (themeEntity == null) {
                renderConfig.videoMode = false;
            } else {
                renderConfig.videoMode = themeEntity.isPicture2VideoMode();
            }
            renderer.themeMediaCallback.setSource(mediaPath);
        }
    }


    public PreviewRenderer getPreviewRender() {
        return renderer;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Posted rather than run inline, so the player is released on this handler's thread.
        super.onDetachedFromWindow();
        // Off the window, the preview lets go of the player.
        mainHandler.post(() -> setPlayer(null));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The flag drops at once; the pause itself runs later on the GL thread through the queued
        // PauseTask.
        renderer.resumed = false;
        PauseTask pauseTask = new PauseTask(renderer);
        renderer.glView.queueEvent(pauseTask);
        // The player lets go of the surface before the texture and surface are released.
        if (player != null) {
            player.setVideoSurface(null);
        }
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
        }
        if (surface != null) {
            surface.release();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only the flag is set here.
        renderer.resumed = true;
    }

    @Override
    public final void requestRender() {
        super.requestRender();
    }

    public void setImageRenderResProvider(ImageRenderResProvider provider) {
        renderer.imageRenderResProvider = provider;
    }

    public void setPictureMode(boolean pictureMode) {
        // The field is stored even before init, so the renderer is built with it; an existing
        // renderer is updated at once.
        this.pictureMode = pictureMode;
        PreviewRenderer renderer = getPreviewRender();
        if (renderer != null) {
            renderer.pictureMode = pictureMode;
            CallbackRegistry callbackRegistry = renderer.callbackRegistry;
            if (pictureMode) {
                // Picture mode resets the transform matrix to identity and adds beauty processing;
                // leaving it queues a RendererInitTask on the GL thread if none exists yet, and
                // removes beauty processing.
                Matrix.setIdentityM(renderer.transformMatrix, 0);
                BeautyCallback beautyCallback = renderer.beautyCallback;
                if (!callbackRegistry.effects.contains(beautyCallback)) {
                    callbackRegistry.add(renderer.beautyCallback);
                }
            } else {
                if (renderer.initTask == null) {
                    RendererInitTask initTask = new RendererInitTask(renderer);
                    renderer.glView.queueEvent(initTask);
                }
                callbackRegistry.remove(renderer.beautyCallback);
            }
        }
    }

    public void setPlayer(@Nullable ExoPlayer newPlayer) {
        // Setting the same player again does nothing.
        if (newPlayer == player) {
            return;
        }
        // The old player is detached from the surface and the renderer before the new one is wired
        // in; null just detaches.
        if (player != null) {
            if (surface != null) {
                player.clearVideoSurface(surface);
            }
            player.clearVideoFrameMetadataListener(renderer);
            player.removeListener(renderer);
        }
        player = newPlayer;
        if (newPlayer != null) {
            newPlayer.setVideoFrameMetadataListener(renderer);
            newPlayer.setVideoSurface(surface);
            newPlayer.addListener(renderer);
        }
    }
}
