package com.renvizo.core;

/**
 * A media item on the editing timeline: the file, its length, the part of it used (in and out
 * points, microseconds) and the effects attached to it.
 */
public abstract class MediaClip {
    /** 0 picture, 1 video. */
    protected int mType;
    protected String mFilePath;
    protected String mRealPath;
    protected long mDuration;
    protected long mInPoint;
    protected long mOutPoint;
    protected long mMaxLength;

    public abstract void addEffect(Effect effect);

    public abstract void removeEffect(Effect effect);

    public abstract MediaClip copy();

    /** Copies the timeline fields into another clip. */
    protected void copy(MediaClip target) {
        target.mType = mType;
        target.mFilePath = mFilePath;
        target.mRealPath = mRealPath;
        target.mDuration = mDuration;
        target.mInPoint = mInPoint;
        target.mOutPoint = mOutPoint;
        target.mMaxLength = mMaxLength;
    }

    public int getType() {
        return mType;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getRealPath() {
        return mRealPath;
    }

    public void setRealPath(String realPath) {
        mRealPath = realPath;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getInPoint() {
        return mInPoint;
    }

    public long getOutPoint() {
        return mOutPoint;
    }

    public void setInOutPoint(long inPoint, long outPoint) {
        mInPoint = inPoint;
        mOutPoint = outPoint;
    }

    public long getMaxLength() {
        return mMaxLength;
    }
}
