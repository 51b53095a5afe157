/*
 * Holds one filter recommendation as six string fields with plain getters and setters, each null
 * until set. It has no @SerializedName, so reflective mapping of this class uses the underscore
 * field names as they stand, and @Keep stops shrinking from renaming them.
 */
package com.renvizo.preview.ai.bean;

import AppLogger.LogUtils;

import androidx.annotation.Keep;

@Keep
public class FilterRecommendResponse {

    /**
     * filter_icon is read only through getFilter_icon; toString leaves it out.
     */
    private String filter_icon;
    private String filter_id;
    private String filter_key;
    private String filter_name;
    private String reason;
    private String recommend_type;

    @Override
    public String toString() {
        // The text lists name, id, key, reason and type in that order. The last field and the
        // closing quote and brace go to LogUtils.appendAndBuild, whose result is returned.
        return LogUtils.appendAndBuild(new StringBuilder("FilterRecommendResponse{filter_name='").append(filter_name)
                .append("', filter_id='").append(filter_id).append("', filter_key='").append(filter_key)
                .append("', reason='").append(reason).append("', recommend_type='"), recommend_type, "'}");
    }

    public String getFilter_icon() {
        return filter_icon;
    }

    public String getFilter_id() {
        return filter_id;
    }

    public String getFilter_key() {
        return filter_key;
    }

    public String getFilter_name() {
        return filter_name;
    }

    public String getReason() {
        return reason;
    }

    public String getRecommend_type() {
        return recommend_type;
    }

    public void setFilter_icon(String filter_icon) {
        this.filter_icon = filter_icon;
    }

    public void setFilter_id(String filter_id) {
        this.filter_id = filter_id;
    }

    public void setFilter_key(String filter_key) {
        this.filter_key = filter_key;
    }

    public void setFilter_name(String filter_name) {
        this.filter_name = filter_name;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRecommend_type(String recommend_type) {
        this.recommend_type = recommend_type;
    }
}
