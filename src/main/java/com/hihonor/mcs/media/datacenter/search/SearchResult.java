/*
 * Carries a search outcome as a code, a count, and lists of Recommendation and MediaData entries,
 * all placed in the parcel as one JSON string. writeToParcel converts each entry with its own
 * toJson, and CREATOR rebuilds each one through that class's JSON constructor. Writer and reader
 * must agree on the keys, including recommendat and mediaData.
 */
package com.hihonor.mcs.media.datacenter.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult implements Parcelable {
    public int code;
    public int count;
    public List<Recommendation> recommendations;
    public List<MediaData> mediaDataList;

    public SearchResult() {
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
        JSONObject json = new JSONObject();
        try {
            json.put("code", this.code);
            json.put("count", this.count);
            // Each list becomes an array only when non-null; a null list makes put drop its key
            // and the reader then leaves that list null, while a non-null empty list comes back as
            // an empty list.
            JSONArray jsonArray = null;
            if (this.recommendations != null) {
                jsonArray = new JSONArray();

                for (Recommendation rec : this.recommendations) {
                    jsonArray.put(rec.toJson());
                }
            }

            json.put("recommendat", jsonArray);
            // Reset so that a null mediaDataList does not reuse the recommendations array under
            // the mediaData key.
            jsonArray = null;
            if (this.mediaDataList != null) {
                jsonArray = new JSONArray();

                for (MediaData md : this.mediaDataList) {
                    jsonArray.put(md.toJson());
                }
            }

            json.put("mediaData", jsonArray);
        } catch (JSONException e) {
            Log.w("SearchResult", e.getMessage());
        }
        dest.writeString(json.toString());
    }

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel parcel) {
            SearchResult result = new SearchResult();
            // code and count start at 0, which is what a null parcel or empty string yields; once
            // the JSON parses, missing keys give -1 instead.
            result.code = 0;
            result.count = 0;
            if (parcel == null) {
                return result;
            }
            String jsonStr = parcel.readString();
            if (jsonStr != null && !jsonStr.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    result.code = json.optInt("code", -1);
                    result.count = json.optInt("count", -1);
                    JSONArray jsonArray = json.optJSONArray("recommendat");
                    if (jsonArray != null) {
                        int size = jsonArray.length();
                        if (size == 0) {
                            // Zero-length arrays map to the shared immutable empty list, so these
                            // lists must not be modified in that case.
                            result.recommendations = Collections.emptyList();
                        } else if (size > 0) {
                            result.recommendations = new ArrayList<>(size);
                            for (int i = 0; i < size; ++i) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                result.recommendations.add(new Recommendation(jsonObj));
                            }
                        }
                    }

                    jsonArray = json.optJSONArray("mediaData");
                    if (jsonArray != null) {
                        int size = jsonArray.length();
                        if (size == 0) {
                            result.mediaDataList = Collections.emptyList();
                        } else if (size > 0) {
                            result.mediaDataList = new ArrayList<>(size);
                            for (int i = 0; i < size; ++i) {
                                // If any element is not an object, getJSONObject throws and the
                                // catch ends parsing, leaving mediaDataList with only the earlier
                                // entries; an error in the recommendations loop leaves
                                // mediaDataList null.
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                result.mediaDataList.add(new MediaData(jsonObj));
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.w("SearchResult", e.getMessage());
                }
            }
            return result;
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };
}
