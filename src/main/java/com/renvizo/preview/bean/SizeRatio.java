/*
 * Holds a mutable width and height pair plus an integer ratio value, all in public fields.
 */
package com.renvizo.preview.bean;

public class SizeRatio {

    public int mWidth;
    public int mHeight;
    public int mRatio = 34;

    /**
     * Leaves mRatio at its default of 34; toString prints only width and height, never the ratio.
     */
    public SizeRatio(int width,int height){
        this.mWidth = width;
        this.mHeight = height;
    }

    public SizeRatio(int width, int height, int ratio) {
        this.mWidth = width;
        this.mHeight = height;
        this.mRatio = ratio;
    }

    @Override
    public String toString() {
        return "Size{" +
                "mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                '}';
    }
}
