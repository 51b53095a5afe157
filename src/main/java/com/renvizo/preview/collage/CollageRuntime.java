package com.renvizo.preview.collage;

/**
 * Runtime side of a collage edit (never serialized): the stage CollageInfo.runtimeState names.
 */
public final class CollageRuntime {
    public enum State {
        PREPARING, UPLOADING, GENERATING, READY, FAILED
    }

    private CollageRuntime() {
    }
}
