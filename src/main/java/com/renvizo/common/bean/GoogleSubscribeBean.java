/*
 * Maps a Google subscription payload read through Gson and exposes its expiry time, taken from the
 * first line item.
 */
package com.renvizo.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GoogleSubscribeBean implements Serializable {
    @SerializedName("lineItems")
    private List<LineItem> mItemList;

    public final String getExpiryTime() {
        // A missing and an empty lineItems array both yield null.
        if (mItemList == null || mItemList.isEmpty()) {
            return null;
        }
        // Only the first item counts: with items A and B, A's expiryTime is returned, and null
        // comes back if A carries none.
        LineItem lineItem = mItemList.get(0);
        return lineItem.getExpiryTime();
    }

    public static class LineItem implements Serializable {
        @SerializedName("expiryTime")
        private String mExpiryTime;

        public final String getExpiryTime() {
            return mExpiryTime;
        }
    }
}
