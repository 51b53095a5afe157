/*
 * Parses a Gson-mapped icon size string of the form "width*height" and turns it into an integer
 * video-ratio code. Call updateVideoRatio after mIconSize is set. It stores the code of the
 * RATIO_LIST entry whose ratio is nearest to height/width, and getVideoRatio returns it.
 */
package com.renvizo.preview.bean;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import s4.BaseBean;

public class MakaBean extends BaseBean implements Serializable
{
    private static final String TAG = "MakaBean";
    /**
     * Ties go to the earlier entry, because only a strictly smaller difference replaces the chosen
     * code.
     */
    private static final MakaBean.Size[] RATIO_LIST = {
            new MakaBean.Size(1F, 0x000B),
            new MakaBean.Size(0.5625F, 0x0394),
            new MakaBean.Size(0.75F, 0x0022),
            new MakaBean.Size(1.3333334F, 0x002b),
            new MakaBean.Size(1.7777778F, 0x00A9)};

    @SerializedName("iconSize")
    public String mIconSize;

    @Expose(deserialize = false, serialize = false)
    private int mVideoRatio;

    public void updateVideoRatio()
    {
        Log.d(TAG, "mIconSize = " + mIconSize);
        // Setting the default first means every early return or parse failure leaves this code
        // rather than a stale one.
        mVideoRatio = 0x0022;
        if (TextUtils.isEmpty(mIconSize))
        {
            return;
        }
        String[] sizeStr = mIconSize.split("\\*");
        if (sizeStr.length < 2)
        {
            return;
        }
        // For "1080*1920", 1920/1080 ≈ 1.778, which picks the last entry. A non-integer width
        // makes parseInt throw, and the default stays.
        try
        {
            // height / width, matched against the closest known ratio
            float cur = Float.parseFloat(sizeStr[1]) / Integer.parseInt(sizeStr[0]);
            // A zero width yields an infinite or NaN ratio, so no difference beats this start and
            // the default stays.
            float minDiff = 2.1474836E09F;
            for (int i = 0; i < RATIO_LIST.length; i++)
            {
                MakaBean.Size size = RATIO_LIST[i];
                float diff = Math.abs(size.ratio - cur);
                if (minDiff > diff)
                {
                    minDiff = diff;
                    mVideoRatio = size.mVideoRatio;
                }
            }
            Log.d(TAG, "mVideoRatio = " + mVideoRatio);
        }
        catch (Exception e)
        {
            Log.e(TAG, "updateVideoRatio error", null);
        }
    }

    public String getIconSize()
    {
        return mIconSize;
    }

    public void setIconSize(String iconSize)
    {
        mIconSize = iconSize;
    }

    public int getVideoRatio()
    {
        return mVideoRatio;
    }

    public void setVideoRatio(int videoRatio)
    {
        mVideoRatio = videoRatio;
    }

    public static class Size
    {
        float ratio;
        int mVideoRatio;

        public Size(float ratio, int videoRatio)
        {
            this.ratio = ratio;
            this.mVideoRatio = videoRatio;
        }
    }
}
