package com.sensetime.renderlib;

/**
 * An effect of the render library drawn into the current GL target. initGL, setTargetFrame and
 * onDrawFrame run on the thread that holds the GL context; they return an {@link STResult} code.
 */
public interface IEffect {
    int initGL();

    int setTargetFrame(int x, int y, int width, int height);

    int onDrawFrame();

    void setParam(String type, Object param);

    void release();
}
