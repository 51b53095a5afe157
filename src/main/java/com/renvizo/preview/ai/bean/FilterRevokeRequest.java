/*
 * Pairs an image_url with five of the six values a FilterRecommendResponse holds, all except
 * filter_icon. The single constructor takes all six values in field order, and there is no
 * toString override, so Object's default text applies when one is logged.
 */
package com.renvizo.preview.ai.bean;

import androidx.annotation.Keep;

@Keep
public class FilterRevokeRequest {
    private String image_url;
    private String filter_name;
    private String filter_id;
    private String filter_key;
    private String reason;
    private String recommend_type;

    /**
     * Every argument is a String and they are matched only by position, so swapping two of them
     * still compiles. Pass them as image_url, filter_name, filter_id, filter_key, reason,
     * recommend_type. Any of them may be null, since none is checked.
     */
    public FilterRevokeRequest(String image_url
            , String filter_name
            , String filter_id
            , String filter_key
            , String reason
            , String recommend_type) {

        this.image_url = image_url;
        this.filter_name = filter_name;
        this.filter_id = filter_id;
        this.filter_key = filter_key;
        this.reason = reason;
        this.recommend_type = recommend_type;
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

    public String getImage_url() {
        return image_url;
    }

    public String getReason() {
        return reason;
    }

    public String getRecommend_type() {
        return recommend_type;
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

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRecommend_type(String recommend_type) {
        this.recommend_type = recommend_type;
    }
}
