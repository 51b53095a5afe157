// Stand-in for MobTools' Hashon (com.mob.tools.utils, not served here): maps to JSON text.
package com.mob.tools.utils;

import org.json.JSONObject;

import java.util.HashMap;

public class Hashon {
    public String fromHashMap(HashMap<String, Object> map) {
        return map == null ? "{}" : new JSONObject(map).toString();
    }
}
