/*
 * Mutable width and height pair with public fields, set by the constructor.
 */
package com.renvizo.preview.bean;

/**
 * 封装预览分辨率数据
 */
public class PreviewResolution {
    public int width;
    public int height;

    public PreviewResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
