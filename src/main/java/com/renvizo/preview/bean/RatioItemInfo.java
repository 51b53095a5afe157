/*
 * Describes one aspect-ratio option: a ratio code, portrait and landscape drawable ids, a data
 * string and display text. The constructor also derives mVideoRatioFrontLand through
 * VideoRatioUtils.getFrontLandRatio, but only for the codes 916 and 34. For every other code that
 * field stays 0.
 */
package com.renvizo.preview.bean;

import androidx.annotation.DrawableRes;

import com.renvizo.preview.utils.VideoRatioUtils;

public class RatioItemInfo {
    public int mVideoRatio;
    @DrawableRes
    public int mImageResId;
    @DrawableRes
    public int mImageLandScapeResId;
    public String mDataRatio;
    public String mShowText;
    public int mVideoRatioFrontLand;


    public RatioItemInfo(int videoRatio, @DrawableRes int imageResId,
                         @DrawableRes int imageLandScapeResId, String dataRatio, String showText) {
        this.mVideoRatio = videoRatio;
        this.mImageResId = imageResId;
        this.mImageLandScapeResId = imageLandScapeResId;
        this.mDataRatio = dataRatio;
        this.mShowText = showText;
        // 9:16 和 3:4 需要计算前置横屏时的比例
        if (videoRatio == 916 || videoRatio == 34) {
            mVideoRatioFrontLand = VideoRatioUtils.getFrontLandRatio(videoRatio);
        }
    }

}
