package com.renvizo.core;

/** The size of the canvas a picture is rendered on. */
public class CanvasSize {
    public int width;
    public int height;
}
