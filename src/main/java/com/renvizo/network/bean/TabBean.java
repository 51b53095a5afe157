/*
 * Describes one tab: its id, label text, an H5 page address, an isCommunityHome int flag and an
 * optional icon. The icon is a Label holding an image URL and an ImageInfo with a width and
 * height. haveIcon reports whether a non-empty icon URL exists.
 */
package com.renvizo.network.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class TabBean implements Serializable {

    private int isCommunityHome;
    private String h5Url;
    private String labelName;
    private String tabID;

    private Label tabImg;

    public boolean haveIcon() {
        // tabImg is checked first because Label.imgUrlOf reads item.imgUrl without a null check
        // and would throw on null. TextUtils.isEmpty then rejects both a null URL and a
        // zero-length one.
        return tabImg != null && !TextUtils.isEmpty(Label.imgUrlOf(tabImg));
    }

    public String getH5Url() {
        return h5Url;
    }

    public int getIsCommunityHome() {
        return isCommunityHome;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getTabID() {
        return tabID;
    }

    public Label getTabImg() {
        return tabImg;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public void setIsCommunityHome(int isCommunityHome) {
        this.isCommunityHome = isCommunityHome;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setTabID(String tabID) {
        this.tabID = tabID;
    }

    public void setTabImg(Label tabImg) {
        this.tabImg = tabImg;
    }

    public static class ImageInfo implements Serializable {
        /**
         * These fields are package-private, so other classes in this package can read and write
         * them without the accessors.
         */
        int height;
        int width;

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    public static class Label implements Serializable {

        private ImageInfo imgInfo;
        private String imgUrl;

        /**
         * 获取标签图标地址
         */
        public static String imgUrlOf(Label item) {
            // Static form of getImgUrl that reads the same field. A null item throws
            // NullPointerException, so callers such as haveIcon check for null first.
            return item.imgUrl;
        }

        public ImageInfo getImgInfo() {
            return imgInfo;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgInfo(ImageInfo imgInfo) {
            this.imgInfo = imgInfo;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }
}
