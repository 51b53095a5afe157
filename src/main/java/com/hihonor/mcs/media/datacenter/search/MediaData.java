/*
 * Holds one media item's fields and moves them across a Parcel as a single JSON string:
 * writeToParcel writes toJson, and CREATOR reads that string back into a fresh instance through
 * parseJson. Both directions use the same keys, so renaming a key in toJson needs the matching
 * change in parseJson. Parse failures are logged and leave the instance at its defaults instead of
 * throwing.
 */
package com.hihonor.mcs.media.datacenter.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaData implements Parcelable {
    public int id;
    public int mediaProviderId;
    public String data;
    public int mediaType;
    public String thumbRawKey;
    public long startTime;
    public long duration;

    public MediaData() {
    }

    public MediaData(JSONObject json) {
        // Preset so that a null json still leaves startTime at -1, the same default parseJson uses
        // for a missing key; the no-arg constructor leaves it at 0.
        this.startTime = -1;
        if (json == null) {
            return;
        }
        parseJson(json);
    }

    public final void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        this.id = json.optInt("id", -1);
        this.mediaProviderId = json.optInt("mpId", -1);
        // A null data or thumbRawKey makes put in toJson remove that key, so on the way back the
        // missing key falls back to null here.
        this.data = json.optString("data", null);
        this.mediaType = json.optInt("mediaType", -1);
        this.thumbRawKey = json.optString("thumbRawKey", null);
        this.startTime = json.optLong("startTime", -1);
        this.duration = json.optLong("duration", -1);
    }

    public final JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", this.id);
            obj.put("mpId", this.mediaProviderId);
            obj.put("data", this.data);
            obj.put("mediaType", this.mediaType);
            obj.put("thumbRawKey", this.thumbRawKey);
            obj.put("startTime", this.startTime);
            obj.put("duration", this.duration);
        } catch (JSONException e) {
            Log.w("MediaData", e.getMessage());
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
        // Only the JSON string is written, so CREATOR must read exactly one string; any field not
        // covered by toJson is lost in the round trip.
        dest.writeString(toJson().toString());
    }

    public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {
        @Override
        public MediaData createFromParcel(Parcel source) {
            MediaData md = new MediaData();
            md.startTime = -1;
            if (source == null) {
                return md;
            }
            String jsonStr = source.readString();
            if (jsonStr != null && !jsonStr.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    md.parseJson(json);
                } catch (JSONException e) {
                    Log.w("MediaData", e.getMessage());
                }
            }

            return md;
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }
    };
}
