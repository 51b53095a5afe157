/*
 * Renders a still bitmap through two optional stages and returns the result. With a
 * BeautyCallback, a new EffectProcessor takes the callback's params and runs face detection on the
 * ARGB_8888 pixel bytes. A bitmap is then rebuilt from the copied frame, and the processor is
 * released in a finally block. With a FilterEffect whose effect file exists, the current bitmap is
 * uploaded as a texture on an offscreen EGL surface of targetSize, drawn by a FilterRenderer at
 * the effect's intensity and read back.
 */
package com.renvizo.preview.smart;

import AppLogger.LogUtils;
import AppLogger.Logger2;

import android.graphics.Bitmap;
import android.opengl.EGL14;

import androidx.annotation.NonNull;

import com.renvizo.camera.size.Size;
import com.renvizo.common.utils.BitmapUtils;
import com.renvizo.common.utils.SimulateDaysClear;
import com.renvizo.core.BeautyCallback;
import com.renvizo.core.FilterEffect;
import com.softsugar.stmobile.STMobileHumanActionNative;
import com.softsugar.stmobile.model.STHumanAction;

import java.nio.ByteBuffer;
import java.util.Map;

import render.OssInitCallback;
import render.TextureInput;
import render.TextureOutput;
import render.ZipFileFilter;

import beauty.EffectProcessor;
import beauty.FaceProcessor;
import beauty.FrameInput;

import detect.HumanActionHolder;

import egl.GlSurface;

import filter.FilterRenderer;

public class PictureConvertor {

    private static String TAG = "PictureConvertor";

    public static Bitmap convertWithEffects(@NonNull Bitmap inBitmap, BeautyCallback beautyCallback, FilterEffect filterSmartEffect, Size targetSize) {
        // A recycled bitmap has no pixels to read, so the call gives null before any processor is
        // created.
        if (inBitmap.isRecycled()) {
            Logger2.w(TAG, " bitmap has been recycled", null);
            return null;
        }
        // tmp carries the latest image from one stage to the next; if neither stage runs, it is
        // inBitmap itself.
        Bitmap tmp = inBitmap;
        if (beautyCallback != null) {
            EffectProcessor effectProcessor = new EffectProcessor();
            effectProcessor.init();
            try {
            Map<String, Float> effectParams = beautyCallback.params;
            for (Map.Entry<String, Float> entry : effectParams.entrySet()) {
                // Keys are parsed as integers. A non-numeric key throws NumberFormatException,
                // which leaves the method once the finally block has released the processor.
                effectProcessor.setEffectParam(entry.getValue(), Integer.valueOf(entry.getKey()));
            }
            long startTime = System.currentTimeMillis();
            ZipFileFilter input = new ZipFileFilter();
            // ARGB_8888 holds 4 bytes per pixel, so a 100x50 image fills 20,000 bytes.
            Bitmap argbBitmap = inBitmap.getConfig() == Bitmap.Config.ARGB_8888 ? inBitmap : inBitmap.copy(Bitmap.Config.ARGB_8888, false);
            ByteBuffer buffer = BitmapUtils.isBlank(inBitmap) ? null : ByteBuffer.allocate(argbBitmap.getAllocationByteCount());
            if (buffer != null) {
                argbBitmap.copyPixelsToBuffer(buffer);
            } else {
                return null;
            }
            // When the bitmap is blank there is no frame and null is returned above.
            input.data = buffer.array();
            input.format = 6;
            input.width = inBitmap.getWidth();
            input.height = inBitmap.getHeight();
            input.rotation = 0;
            HumanActionHolder humanActionHolder = new HumanActionHolder();
            FaceProcessor faceProcessor = effectProcessor.faceProcessor;
            STMobileHumanActionNative humanActionNative = faceProcessor.humanActionNative;
            // Without a native detector, the holder's action is left unset and processing goes on.
            if (humanActionNative == null) {
                Logger2.w("FaceProcessor", "humanActionNative faceAttributeNative is null", null);
            } else {
                // Detection runs on the raw bytes with rotation 0, and its result is read back
                // from the same native object on the next line.
                humanActionNative.nativeHumanActionDetectPtr(input.data, input.format, faceProcessor.detectConfig, 0, input.width, input.height);
                humanActionHolder.action = faceProcessor.humanActionNative.getNativeHumanAction();
            }
            ZipFileFilter output = new ZipFileFilter();
            FrameInput frameInput = new FrameInput();
            frameInput.humanAction = humanActionHolder;
            frameInput.imageData = input;
            // copy the input frame into the output frame, reusing its buffer when the size matches
            ZipFileFilter source = frameInput.imageData;
            // output was created just above, so its data is null here and a new array is always
            // allocated.
            if (output.data == null || output.data.length != source.data.length) {
                output.data = new byte[source.data.length];
            }
            System.arraycopy(source.data, 0, output.data, 0, source.data.length);
            output.width = source.width;
            output.height = source.height;
            output.format = source.format;
            output.rotation = source.rotation;
            output.mirror = source.mirror;
            output.timestamp = source.timestamp;
            output.frameIndex = source.frameIndex;
            output.cameraId = source.cameraId;
            STHumanAction humanAction = frameInput.humanAction.action;
            // copyPixelsFromBuffer needs width*height*4 bytes. The array came from an ARGB_8888
            // bitmap of the same width and height, so it has enough.
            if (output.data != null && output.width > 0 && output.height > 0) {
                Bitmap bitmap = Bitmap.createBitmap(output.width, output.height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(output.data));
                tmp = bitmap;
            } else {
                tmp = null;
            }
            Logger2.d("BeautyProcessor", "process bitmap time=" + (System.currentTimeMillis() - startTime), null);
            } finally {
                effectProcessor.release();
            }
        }
        if (filterSmartEffect != null) {
            String effectPath = filterSmartEffect.effectEntity.getEffectPath(filterSmartEffect.getEffectId(), true);
            float intensity = filterSmartEffect.getFloatParam(0.0F, "filter-intensity");
            // If the effect file is not on disk, the filter stage is skipped and tmp is returned
            // as it is.
            if (LogUtils.isFileExists(effectPath)) {
                GlSurface glSurface = new GlSurface(targetSize.getWidth(), targetSize.getHeight());
                // The surface's context must be current before the texture upload and the render,
                // since both issue GL calls.
                glSurface.makeCurrent();

                int textureId = SimulateDaysClear.bitmapToTexture(tmp);
                FilterRenderer filterRenderer = new FilterRenderer();
                filterRenderer.setEffectPath(effectPath);
                OssInitCallback renderConfig = new OssInitCallback();
                // The input texture is described with the original bitmap's size, while the output
                // uses targetSize.
                renderConfig.input = new TextureInput(textureId, inBitmap.getWidth(), inBitmap.getHeight());
                TextureOutput output = new TextureOutput();
                output.width = targetSize.getWidth();
                output.height = targetSize.getHeight();
                filterRenderer.setIntensity(intensity);
                filterRenderer.render(renderConfig, output);
                EGL14.eglSwapBuffers(glSurface.eglDisplay, glSurface.eglSurface);
                tmp = SimulateDaysClear.textureToBitmap(output.textureId, targetSize.getWidth(), targetSize.getHeight());
                // The renderer is released while the context is still current, before the surface
                // is released and destroyed.
                filterRenderer.release();
                glSurface.release();
                glSurface.destroy();
            }
        }
        // Null comes back when the bitmap is blank or the rebuilt frame has no data or size.
        return tmp;
    }


}
