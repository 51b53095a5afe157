package com.renvizo.main.aiinvite;

import org.json.JSONObject;

/** Takes the answer to one bridge message of the invite page. */
public interface ResponseCallback {
    void accept(JSONObject response);
}
