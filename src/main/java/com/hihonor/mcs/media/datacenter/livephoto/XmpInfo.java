/*
 * The motion-photo XMP of a live photo as XmpParser reads it and XmpGenerator writes it: the
 * GCamera flags and timestamps, the video trim range, and the Container:Directory items.
 */
package com.hihonor.mcs.media.datacenter.livephoto;

import java.util.List;

/**
 * A plain holder with no checks: every field starts at 0 or null and takes whatever the caller
 * sets, so readers must handle unset values themselves.
 */
class XmpInfo {
    /**
     * An int flag, not a boolean, so the value read from or written to the XMP is kept as it
     * stands.
     */
    private int motionPhoto;
    private int motionPhotoVersion;
    /**
     * The time point in microseconds, as the Us suffix shows, like the trim range below.
     */
    private long motionPhotoPresentationTimestampUs;
    /**
     * Start and end of the trim range in microseconds; nothing here enforces that the start is at
     * most the end.
     */
    private long videoStartUs;
    private long videoEndUs;
    private long motionPhotoVideoLength;
    /**
     * Null until setItemList is called. The list is stored and returned as given, so changes made
     * through either side are seen by both.
     */
    private List<ContainerItem> itemList;

    public int getMotionPhoto() {
        return motionPhoto;
    }

    public void setMotionPhoto(int motionPhoto) {
        this.motionPhoto = motionPhoto;
    }

    public int getMotionPhotoVersion() {
        return motionPhotoVersion;
    }

    public void setMotionPhotoVersion(int motionPhotoVersion) {
        this.motionPhotoVersion = motionPhotoVersion;
    }

    public long getMotionPhotoPresentationTimestampUs() {
        return motionPhotoPresentationTimestampUs;
    }

    public void setMotionPhotoPresentationTimestampUs(long motionPhotoPresentationTimestampUs) {
        this.motionPhotoPresentationTimestampUs = motionPhotoPresentationTimestampUs;
    }

    public long getVideoStartUs() {
        return videoStartUs;
    }

    public void setVideoStartUs(long videoStartUs) {
        this.videoStartUs = videoStartUs;
    }

    public long getVideoEndUs() {
        return videoEndUs;
    }

    public void setVideoEndUs(long videoEndUs) {
        this.videoEndUs = videoEndUs;
    }

    public long getMotionPhotoVideoLength() {
        return motionPhotoVideoLength;
    }

    public void setMotionPhotoVideoLength(long motionPhotoVideoLength) {
        this.motionPhotoVideoLength = motionPhotoVideoLength;
    }

    public List<ContainerItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<ContainerItem> itemList) {
        this.itemList = itemList;
    }

    /**
     * One Container:Directory entry: mime, semantic, byte length and the padding after it.
     */
    static class ContainerItem {
        /**
         * Starts as an empty string rather than null, so an item built without these fields still
         * gives non-null strings unless null is set explicitly.
         */
        private String mimeType = "";
        private String semantic = "";
        /**
         * Both are ints, so a single item's length or padding is limited to Integer.MAX_VALUE.
         */
        private int length;
        private int padding;

        public String getMimeType() {
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getSemantic() {
            return semantic;
        }

        public void setSemantic(String semantic) {
            this.semantic = semantic;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public int getPadding() {
            return padding;
        }

        public void setPadding(int padding) {
            this.padding = padding;
        }
    }
}
