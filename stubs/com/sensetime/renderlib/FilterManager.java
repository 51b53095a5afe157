/*
 * Stand-in for the SenseTime render library's filter renderer (native, not rebuilt here): it takes
 * the input texture or bitmap and passes it through unchanged, keeping the filter and the
 * parameters it was handed.
 */
package com.sensetime.renderlib;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public class FilterManager implements IEffect {
    public final Context context;
    public String filterPath;
    public final Map<String, Object> params = new LinkedHashMap<>();
    public int inputTexture = -1;
    public int inputWidth;
    public int inputHeight;
    public int drawCount;
    public int bitmapCount;

    public FilterManager(Context context) {
        this.context = context;
    }

    public void setFilter(String path) {
        filterPath = path;
    }

    public void setInputTexture(int texture, int width, int height, int format) {
        inputTexture = texture;
        inputWidth = width;
        inputHeight = height;
    }

    /** The texture holding the last drawn frame: the input itself. */
    public int getOutputTexture() {
        return inputTexture;
    }

    /** Applies the filter to a picture: returned unchanged. */
    public Bitmap processBitmap(Bitmap input) {
        bitmapCount++;
        return input;
    }

    @Override
    public int initGL() {
        return STResult.ST_OK;
    }

    @Override
    public int setTargetFrame(int x, int y, int width, int height) {
        return STResult.ST_OK;
    }

    @Override
    public int onDrawFrame() {
        drawCount++;
        return STResult.ST_OK;
    }

    @Override
    public void setParam(String type, Object param) {
        params.put(type, param);
    }

    @Override
    public void release() {
    }

    public int releaseGL() {
        return STResult.ST_OK;
    }
}
