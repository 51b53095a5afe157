// Stand-in for Umeng push (com.umeng.message, not usable here: 6.0.1 lacks classes the app calls
// and needs unserved Alibaba libraries): a push message parsed from its JSON body.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public String msg_id;
    public String display_type;
    public String ticker;
    public String title;
    public String text;
    private final JSONObject raw;

    public UMessage(JSONObject json) throws JSONException {
        raw = json;
        msg_id = json.optString("msg_id");
        display_type = json.optString("display_type");
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            ticker = body.optString("ticker");
            title = body.optString("title");
            text = body.optString("text");
        }
    }

    public JSONObject getRaw() {
        return raw;
    }
}
