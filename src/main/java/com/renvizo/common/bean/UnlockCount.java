package com.renvizo.common.bean;

/** How many photos and videos a purchase would unlock. */
public final class UnlockCount {
    public static final UnlockCount EMPTY = new UnlockCount(0, 0);

    public final int photoCount;
    public final int videoCount;

    public UnlockCount(int photoCount, int videoCount) {
        this.photoCount = photoCount;
        this.videoCount = videoCount;
    }
}
