/*
 * Describes a media search query, with paging, scope, MIME filters and an optional list of
 * Recommendation entries, and sends it through a Parcel as one JSON string. writeToParcel builds
 * that JSON directly from the fields, turning each Recommendation into its own toJson, and CREATOR
 * parses it back field by field, rebuilding each entry through the Recommendation JSON
 * constructor. The key names, such as recommend and mime_type, must stay identical in both
 * methods.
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

public class SearchRequest implements Parcelable {
    public int searchType;
    public int mediaType;
    public String word;
    public List<Recommendation> recommendations;
    public boolean cover;
    public int start;
    public int limit;
    public int scope;
    public String[] mimeTypes;
    public String[] excludeMimeTypes;

    public SearchRequest() {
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
            json.put("searchType", this.searchType);
            json.put("mediaType", this.mediaType);
            json.put("word", this.word);
            // Left null when recommendations is null, so put drops the recommend key and the
            // reader keeps recommendations null; a non-null empty list is written as an empty
            // array instead.
            JSONArray jsonArray = null;
            if (this.recommendations != null) {
                jsonArray = new JSONArray();
                for (Recommendation rec : this.recommendations) {
                    jsonArray.put(rec.toJson());
                }
            }
            json.put("recommend", jsonArray);
            json.put("cover", this.cover);
            json.put("start", this.start);
            json.put("limit", this.limit);
            json.put("scope", this.scope);
            // Empty filter arrays are written as empty JSON arrays, but the reader leaves them
            // null, so null and empty filters come back the same.
            json.put("mime_type", (this.mimeTypes == null) ? null : new JSONArray(this.mimeTypes));
            json.put("exclude_mime_type", (this.excludeMimeTypes == null) ? null : new JSONArray(this.excludeMimeTypes));
        } catch (JSONException e) {
            Log.w("SearchRequest", e.getMessage());
        }
        dest.writeString(json.toString());
    }

    public static final Creator<SearchRequest> CREATOR = new Creator<SearchRequest>() {
        @Override
        public SearchRequest createFromParcel(Parcel parcel) {
            SearchRequest req = new SearchRequest();
            if (parcel == null) {
                return req;
            }
            String jsonStr = parcel.readString();
            if (jsonStr != null && !jsonStr.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    req.searchType = json.optInt("searchType", -1);
                    req.mediaType = json.optInt("mediaType", -1);
                    // Unlike the other strings here, a missing word falls back to an empty string
                    // rather than null.
                    req.word = json.optString("word", "");
                    JSONArray jsonArray = json.optJSONArray("recommend");
                    if (jsonArray != null) {
                        int size = jsonArray.length();
                        if (size == 0) {
                            // An empty array maps to the shared immutable empty list, so
                            // recommendations must not be modified in that case; length is never
                            // negative, so the else branch covers every other size.
                            req.recommendations = Collections.emptyList();
                        } else if (size > 0) {
                            req.recommendations = new ArrayList<>(size);
                            for (int i = 0; i < size; ++i) {
                                // getJSONObject throws if an element is not an object; the catch
                                // then ends parsing, so recommendations holds only the earlier
                                // entries and start, limit, scope and the MIME arrays stay at 0
                                // and null.
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                req.recommendations.add(new Recommendation(jsonObj));
                            }
                        }
                    }
                    req.cover = json.optBoolean("cover", false);
                    // Missing numeric keys read as -1, whereas an absent or empty parcel string
                    // leaves them at 0 from the no-arg constructor; for example, the string {}
                    // gives start -1 and limit -1.
                    req.start = json.optInt("start", -1);
                    req.limit = json.optInt("limit", -1);
                    req.scope = json.optInt("scope", -1);
                    jsonArray = json.optJSONArray("mime_type");
                    if (jsonArray != null) {
                        int len = jsonArray.length();
                        if (len > 0) {
                            req.mimeTypes = new String[len];
                            for (int i = 0; i < len; ++i) {
                                req.mimeTypes[i] = jsonArray.getString(i);
                            }
                        }
                    }
                    jsonArray = json.optJSONArray("exclude_mime_type");
                    if (jsonArray != null) {
                        int len = jsonArray.length();
                        if (len > 0) {
                            req.excludeMimeTypes = new String[len];
                            for (int i = 0; i < len; ++i) {
                                req.excludeMimeTypes[i] = jsonArray.getString(i);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.w("SearchRequest", e.getMessage());
                }
            }

            return req;
        }

        @Override
        public SearchRequest[] newArray(int size) {
            return new SearchRequest[size];
        }
    };
}
