/*
 * Carries a domain, value and count plus an optional nested MediaData, written to the parcel as
 * one JSON string. toJson embeds the MediaData's own toJson under the data key, and parseJson
 * rebuilds it through the MediaData JSON constructor only when that key holds an object. A nested
 * MediaData therefore gets the same defaults as a top-level one, including startTime -1 when
 * absent.
 */
package com.hihonor.mcs.media.datacenter.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Recommendation implements Parcelable {
    public String domain;
    public String value;
    public long count;
    public MediaData mediaData;

    public Recommendation() {
    }

    public Recommendation(JSONObject json) {
        if (json == null) {
            return;
        }
        parseJson(json);
    }

    public final void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        this.domain = json.optString("domain", null);
        this.value = json.optString("value", null);
        // Read with optLong to match the long field, so counts beyond the int range survive
        // the round trip.
        this.count = json.optLong("count", -1);
        // optJSONObject returns null for a missing key or a non-object value; mediaData then keeps
        // what it held before, which is null for a new instance.
        JSONObject jsonObj = json.optJSONObject("data");
        if (jsonObj != null) {
            this.mediaData = new MediaData(jsonObj);
        }
    }

    public final JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("domain", this.domain);
            obj.put("value", this.value);
            obj.put("count", this.count);
            // A null mediaData makes put remove the data key, which parseJson reads back as no
            // nested item.
            obj.put("data", (this.mediaData == null) ? null : this.mediaData.toJson());
        } catch (JSONException e) {
            Log.w("Recommendation", e.getMessage());
        }
        return obj;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            return;
        }
        dest.writeString(toJson().toString());
    }

    public static final Creator<Recommendation> CREATOR = new Creator<Recommendation>() {
        @Override
        public Recommendation createFromParcel(Parcel parcel) {
            // A null parcel or empty string yields an instance with null strings and count 0, not
            // the -1 that parseJson uses for a missing count.
            Recommendation recommendation = new Recommendation();
            if (parcel == null) {
                return recommendation;
            }
            String jsonStr = parcel.readString();
            if (jsonStr != null && !jsonStr.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    recommendation.parseJson(json);
                } catch (JSONException e) {
                    Log.w("Recommendation", e.getMessage());
                }
            }
            return recommendation;
        }

        @Override
        public Recommendation[] newArray(int size) {
            return new Recommendation[size];
        }
    };
}
