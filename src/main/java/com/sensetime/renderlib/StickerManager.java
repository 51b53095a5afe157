/*
 * Java front end for a native 2D sticker renderer: every public method except setParam forwards
 * its arguments to a native method, and the sticker state lives on the native side. The static
 * block loads the native libraries before any native method can be called. Construction passes a
 * resource directory to nativeSetupResource (the app cache directory if none is given). addSticker
 * registers an image and returns a string id, which the size, move, scale, rotate, z-order,
 * visibility, update and delete calls then take. Drawing goes through initGL, setTargetFrame and
 * onDrawFrame from IEffect, with setInputTexture supplying the source texture.
 */
package com.sensetime.renderlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Size;

import java.nio.ByteBuffer;

/**
 * 2D贴纸
 */
public class StickerManager implements IEffect{

    static {
        LoadLibraries.loadOnce();
    }

    private long mNativeHandle = 0;
    private String TAG = "StickerManager";
    Context mContext;

    /**
     * The int result of nativeSetupResource is discarded, so a failed setup is not reported to the
     * caller.
     */
    public StickerManager(Context context, String resPath) {
        Log.d(TAG, "StickerManager " +this);
        mContext = context;
        nativeSetupResource(resPath);
    }

    public StickerManager(Context context) {
        Log.d(TAG, "StickerManager " +this);
        mContext = context;
        // When no path is given, the app's cache directory serves as the resource directory.
        nativeSetupResource(context.getCacheDir().getPath());
    }

    /**
     *
     * @param bitmap
     * @return id of sticker
     */
    public String addSticker(Bitmap bitmap) {
        // The buffer is direct, as the ByteBuffer overload requires, and is sized by
        // getAllocationByteCount, which is never smaller than the pixel data. For example, 100x50
        // ARGB_8888 needs 20000 bytes. Only width and height reach native code, not the bitmap
        // config, so the bitmap should be ARGB_8888, whose bytes are laid out as RGBA in memory.
        ByteBuffer byteBuffer  = ByteBuffer.allocateDirect(bitmap.getAllocationByteCount());
        bitmap.copyPixelsToBuffer(byteBuffer);
        // The returned id is the key for every other per-sticker method.
        return nativeAddStickerBuffer(byteBuffer, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     *
     * @param rgbaBuffer direct byte buffer
     * @param width
     * @param height
     * @return id of sticker
     */
    public String addSticker(ByteBuffer rgbaBuffer, int width, int height) {
        Log.d(TAG, "addSticker nativeHandle="+mNativeHandle+ " jObj="+this );
        return nativeAddStickerBuffer(rgbaBuffer, width, height);
    }
    /**
     *
     * @param filePath 完整路径包括文件名称
     * @return id of sticker
     */
    public String addSticker(String filePath) {
        return nativeAddSticker(filePath);
    }

    public void setSize(String stickerId, Size size) {
        // A null size throws NullPointerException here, before native code is reached.
        nativeSetSize(stickerId, size.getWidth(), size.getHeight());
    }

    public void setInputTexture(int texture, int width, int height, int format) {
        // The texture id, dimensions and format pass through unchanged.
        nativeSetInputText(texture, width, height, format);
    }

    public void setStickerZOrder(String stickerId, int zOrder) {
        nativeSetZOrder(stickerId, zOrder);
    }

    public void setStickerVisible(String stickerId, boolean visible) {
        nativeSetStickerVisible(stickerId, visible);
    }

    public boolean deleteSticker(String stickerId) {
        return nativeDeleteSticker(stickerId);
    }

    @Override
    public int initGL() {
        return nativeInitGL();
    }

    @Override
    public int setTargetFrame(int x, int y, int width, int height) {
        return nativeSetTargetFrame(x, y, width, height);
    }

    @Override
    public int onDrawFrame() {
        return nativeOnDrawFrame();
    }

    public void setTreatAsLed(boolean force) {
        nativeSetTreatAsLed(force);
    }

    public void move(String stickerId, float offsetX, float offsetY) {
        nativeMove(stickerId, offsetX, offsetY);
    }

    public void scale(String stickerId, float scale) {
        nativeScale(stickerId, scale);
    }

    public void rotateZ(String stickerId, float angle) {
        nativeRotateZ(stickerId, angle);
    }

    public void updateSticker(String stickerId, ByteBuffer byteBuffer, int width, int height ) {
        Log.d(TAG, "updateSticker nativeHandle="+mNativeHandle+ " jObj="+this );
        nativeUpdateSticker(stickerId, byteBuffer, width, height);
    }

    public int releaseGL() {
        return nativeReleaseGL();
    }

    @Override
    public void setParam(String type, Object param) {

    }

    @Override
    public void release() {
        // Counterpart of the constructor's nativeSetupResource call; GL-side cleanup goes through
        // the separate releaseGL.
        Log.d(TAG, "release " +this);
        nativeReleaseResource();
    }

    /**
     * Several of these return int, but the constructors, setStickerZOrder, setStickerVisible and
     * updateSticker discard the value.
     */
    private native int nativeSetupResource(String resDir);
    private native String nativeAddSticker(String filePath);

    private native String nativeAddStickerBuffer(ByteBuffer rgbaBuffer, int width, int height);
    private native boolean nativeDeleteSticker(String stickerId);

    private native int nativeSetZOrder(String stickerId, int zOrder);
    private native int nativeSetStickerVisible(String stickerId, boolean visible);
    private native void nativeSetInputText(int textureId, int width, int height, int format);
    private native int nativeUpdateSticker(String stickerId, ByteBuffer rgbaBuffer, int width, int height);
    private native void nativeSetSize(String stickerId, int width, int height);
    private native void nativeReleaseResource();

    private native int nativeInitGL();
    private native int nativeReleaseGL();
    private native int nativeSetTargetFrame(int x, int y, int width, int height);
    private native int nativeOnDrawFrame();
    private native void nativeMove(String stickerId, float offsetX, float offsetY);
    private native void nativeScale(String stickerId, float scale);
    private native void nativeRotateZ(String stickerId, float angle);
    private native void nativeSetTreatAsLed(boolean force);
}
