/*
 * Gson-mapped border description with lists of outside and inside BorderItem entries and two
 * capture paths. mPictureList is marked @Expose with both serialize and deserialize turned off.
 * The helpers report which aspect ratios are present as integer codes 34, 43, 11, 916 and 169, or
 * -1 when none fits. Most helpers read only the first item of a list. findNonNullRatio with a
 * preferred code is the one helper that scans every outside item.
 */
package com.renvizo.preview.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvizo.common.utils.AppUtils;

import java.io.Serializable;
import java.util.List;

public class BaseBorderBean implements Serializable {

    @SerializedName(value = "outside")
    private List<BorderItem> mOutBorderItem;

    @SerializedName(value = "inside")
    public List<BorderItem> mInnerBorderItem;

    @SerializedName(value = "captureEffectPath")
    public String mCaptureEffectPath;

    @SerializedName(value = "captureResPath")
    public String mCaptureResPath;

    @Expose(serialize = false, deserialize = false)
    public List<BorderData> mPictureList;


    public List<BorderItem> getOutBorderItem() {
        return mOutBorderItem;
    }

    public void setOutBorderItem(List<BorderItem> outBorderItem) {
        mOutBorderItem = outBorderItem;
    }

    /**
     * 查找最临近比例
     */
    public int findNearByRatio(float ratio) {
        // When AppUtils.isEmpty reports no outside items, -1 is returned. The fallback to 34
        // further down applies only when a first item exists.
        if (AppUtils.isEmpty(mOutBorderItem)) {
            return -1;
        }

        // Starting value for the search. Because the comparisons use strict less-than, a tie
        // between both ratios keeps 34.
        float bestDiff = 1000;
        float diff;
        BorderItem borderItem = mOutBorderItem.get(0);
        int resId = -1;
        if (borderItem.r3_4 != null) {
            // Only the first item is checked. E.g. ratio 1.3 differs from 4/3 by about 0.033 and
            // from 3/4 by 0.55, so 34 is kept.
            diff = Math.abs(ratio - (float) 4 / 3);
            if (diff < bestDiff) {
                bestDiff = diff;
                resId = 34;
            }
        }

        if (borderItem.r4_3 != null) {
            diff = Math.abs(ratio - (float) 3 / 4);
            if (diff < bestDiff) {
                bestDiff = diff;
                resId = 43;
            }
        }

        // Reached only when the first item has neither r3_4 nor r4_3.
        if (resId == -1) {
            // 默认返回3:4
            resId = 34;
        }

        return resId;
    }

    /**
     * Checks the first item in a fixed order: 34, then 916, then 11. This method never returns 43
     * or 169.
     */
    public int findNonNullRatio() {
        if (AppUtils.isEmpty(mOutBorderItem)) {
            return -1;
        }
        BorderItem borderItem = mOutBorderItem.get(0);
        if (borderItem.r3_4 != null) {
            return 34;
        }
        if (borderItem.r9_16 != null) {
            return 916;
        }
        if (borderItem.r1_1 != null) {
            return 11;
        }
        return -1;
    }

    /**
     * Returns the blendFs value of the first inside item, or null when there are no inside items.
     */
    public String getInnerBlendFS() {
        if (AppUtils.isEmpty(mInnerBorderItem)) {
            return null;
        }
        BorderItem borderItem = mInnerBorderItem.get(0);
        return borderItem.blendFs;
    }

    /**
     * Returns an empty string when there are no inside items. The first item's type may itself
     * still be null.
     */
    public String getInnerType() {
        if (AppUtils.isEmpty(mInnerBorderItem)) {
            return "";
        }
        BorderItem borderItem = mInnerBorderItem.get(0);
        return borderItem.type;
    }

    public String getOutType() {
        if (AppUtils.isEmpty(mOutBorderItem)) {
            return "";
        }
        return mOutBorderItem.get(0).type;
    }

    /**
     * Counts only 3:4 and 9:16 on the first outside item, so true means both are present. 4:3, 1:1
     * and 16:9 are not counted.
     */
    public boolean hasMoreRatio() {
        if (AppUtils.isEmpty(mOutBorderItem)) {
            return false;
        }
        BorderItem borderItem = mOutBorderItem.get(0);
        int support = 0;
        if (borderItem.r3_4 != null) {
            support++;
        }
        if (borderItem.r9_16 != null) {
            support++;
        }
        return support > 1;
    }

    /**
     * TextUtils.isEmpty treats a null type as empty, so a first outside item without a type means
     * there is no outside border.
     */
    public boolean hasOutBorder() {
        return !TextUtils.isEmpty(getOutType());
    }

    /**
     * Returns preferRatio as soon as any outside item holds that ratio. It returns -1 when no item
     * does or when the code is not 34, 43, 11, 916 or 169. E.g. 169 with r16_9 only on the second
     * item returns 169.
     */
    public int findNonNullRatio(int preferRatio) {
        if (AppUtils.isEmpty(mOutBorderItem)) {
            return -1;
        }
        for (BorderItem borderItem : mOutBorderItem) {
            if (preferRatio == 34) {
                if (borderItem.r3_4 != null) {
                    return 34;
                }
            } else if (preferRatio == 43) {
                if (borderItem.r4_3 != null) {
                    return 43;
                }
            } else if (preferRatio == 11) {
                if (borderItem.r1_1 != null) {
                    return 11;
                }
            } else if (preferRatio == 916) {
                if (borderItem.r9_16 != null) {
                    return 916;
                }
            } else if (preferRatio == 169) {
                if (borderItem.r16_9 != null) {
                    return 169;
                }
            }
        }
        return -1;
    }
}
