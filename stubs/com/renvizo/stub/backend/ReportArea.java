// Stands in for the app server's analytics endpoints (/data-tracking/api/v1/report, /report/v1/user/behavior/events).
package com.renvizo.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.renvizo.stub.backend.BackendServer.Auth;

import java.util.List;

/** Stores each event it receives, in order, for tests to read back. */
final class ReportArea {

    private ReportArea() {
    }

    static void register(BackendServer s) {
        s.post("/data-tracking/api/v1/report", Auth.OPTIONAL,
                c -> store(c, c.array("events"), c.state().reportEvents));
        s.post("/report/v1/user/behavior/events", Auth.OPTIONAL,
                c -> store(c, c.array(null), c.state().behaviorEvents));
    }

    private static Reply store(Call c, JsonArray events, List<JsonObject> into) {
        if (events.size() == 0) {
            return Reply.fail(40000, "INVALID_ARGUMENT", "no events");
        }
        for (JsonElement e : events) {
            if (!e.isJsonObject()) {
                return Reply.fail(40000, "INVALID_ARGUMENT", "an event is not an object");
            }
        }
        for (JsonElement e : events) {
            into.add(unwrap(e).getAsJsonObject());
        }
        JsonObject o = new JsonObject();
        o.addProperty("accepted", events.size());
        return Reply.ok(o);
    }

    /** Gson writes an org.json.JSONObject as {"nameValuePairs": {...}}; the values are inside. */
    private static JsonElement unwrap(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(unwrap(item));
            }
            return out;
        }
        if (!e.isJsonObject()) {
            return e.deepCopy();
        }
        JsonObject o = e.getAsJsonObject();
        if (o.size() == 1 && o.has("nameValuePairs") && o.get("nameValuePairs").isJsonObject()) {
            o = o.getAsJsonObject("nameValuePairs");
        }
        JsonObject out = new JsonObject();
        for (java.util.Map.Entry<String, JsonElement> entry : o.entrySet()) {
            out.add(entry.getKey(), unwrap(entry.getValue()));
        }
        return out;
    }
}
