package com.renvizo.common.bean;

import java.io.Serializable;

/** A media item shown in the subscribe-import preview: its preview and original, and its kind. */
public class PreviewItem implements Serializable {
    public String previewUrl;
    public String originalUrl;
    public String videoUrl;
    public boolean isVideo;
    public boolean isLive;
}
