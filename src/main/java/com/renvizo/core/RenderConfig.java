package com.renvizo.core;

/** How a preview renderer draws: videoMode when the theme's media is a video (a GIF theme) rather than a still. */
public class RenderConfig {
    public volatile boolean videoMode;
}
