/*
 * A live photo handed to the data center: the still, the video, the video's start and duration,
 * and the index of the cover frame.
 */
package com.hihonor.mcs.media.datacenter.livephoto;

import java.io.File;

public class LivePhoto {
    private File photo;
    private File video;
    private long start;
    private long duration;
    private int frameIndex;

    public File getPhoto() {
        return photo;
    }

    public void setPhoto(File photo) {
        this.photo = photo;
    }

    public File getVideo() {
        return video;
    }

    public void setVideo(File video) {
        this.video = video;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }
}
