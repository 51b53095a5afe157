package render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.renvizo.preview.preview.PreviewFilterGLSurfaceView;

/**
 * Run on the GL thread when the preview leaves picture mode: the video input is set up, an
 * external texture with the surface the player decodes into.
 */
public final class RendererInitTask implements Runnable {
    public final PreviewRenderer renderer;

    public RendererInitTask(PreviewRenderer renderer) {
        this.renderer = renderer;
        renderer.initTask = this;
    }

    @Override
    public final void run() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        renderer.videoTexture = textures[0];
        PreviewFilterGLSurfaceView view = renderer.glView;
        SurfaceTexture surfaceTexture = new SurfaceTexture(textures[0]);
        surfaceTexture.setOnFrameAvailableListener(texture -> view.requestRender());
        Surface surface = new Surface(surfaceTexture);
        view.surfaceTexture = surfaceTexture;
        view.surface = surface;
        renderer.surfaceRef.set(surface);
        view.mainHandler.post(() -> {
            if (view.player != null) {
                view.player.setVideoSurface(surface);
            }
        });
    }
}
