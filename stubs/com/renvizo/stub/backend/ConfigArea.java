// Stands in for the app server's config and catalogue endpoints (/config, /social/menu|entrance|resource_space|gameplay, /resource/*) and its file downloads.
package com.renvizo.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.renvizo.stub.backend.BackendServer.Auth;

import java.util.Set;

/** Answers from the data files; the zips and images they name are served under /download and /img. */
final class ConfigArea {

    private ConfigArea() {
    }

    static void register(BackendServer s) {
        s.get("/config", Auth.OPTIONAL, ConfigArea::config);
        s.get("/social/menu/switches", Auth.OPTIONAL, ConfigArea::switches);
        s.get("/social/entrance/list", Auth.OPTIONAL, ConfigArea::entrances);
        s.get("/social/resource_space/list", Auth.OPTIONAL, c -> Reply.ok(c.data().object("resource-space.json")));
        s.get("/social/gameplay/list", Auth.OPTIONAL, ConfigArea::gameplays);
        s.get("/resource/v2/list", Auth.OPTIONAL, ConfigArea::resources);
        s.get("/resource/transition/list", Auth.OPTIONAL, c -> Reply.ok(c.data().array("transitions.json")));
        s.get("/resource/v2/device/info/{deviceId}", Auth.OPTIONAL, ConfigArea::deviceDetail);
        s.get("/download/**", Auth.NONE, ConfigArea::download);
        s.get("/img/**", Auth.NONE, c -> Reply.bytes(200, "image/png",
                c.data().png(c.pathParam("**").replaceAll("\\.png$", ""))));
    }

    /** The catalogue; a filter the caller has redeemed a code for is served to them as free (vipType 0). */
    private static Reply resources(Call c) {
        JsonArray list = c.data().array("resources.json").deepCopy();
        Set<String> unlocked = c.userId == null ? null : c.state().unlockedFilters.get(c.userId);
        if (unlocked != null) {
            JsonArray all = new JsonArray();
            flatten(list, all);
            for (JsonElement e : all) {
                JsonObject o = e.getAsJsonObject();
                if (unlocked.contains(CommunityArea.text(o, "id")) && o.has("operation")) {
                    o.getAsJsonObject("operation").addProperty("vipType", 0);
                }
            }
        }
        return Reply.ok(list);
    }

    /** ConfigBean {value}: the value stored under type and code in configs.json (objects as JSON text). */
    private static Reply config(Call c) {
        JsonObject byType = c.data().object("configs.json").getAsJsonObject(c.required("type"));
        JsonElement value = byType == null ? null : byType.get(c.required("code"));
        if (value == null) {
            return Reply.fail(40400, "CONFIG_NOT_FOUND", "config not found");
        }
        JsonObject o = new JsonObject();
        o.addProperty("value", value.isJsonPrimitive() ? value.getAsString() : value.toString());
        o.addProperty("name", c.param("code"));
        return Reply.ok(o);
    }

    private static Reply switches(Call c) {
        String type = c.param("menu_type");
        JsonArray out = new JsonArray();
        for (JsonElement e : c.data().array("switches.json")) {
            if (type == null || type.isEmpty() || type.equals(CommunityArea.text(e.getAsJsonObject(), "menu_type"))) {
                out.add(e);
            }
        }
        JsonObject o = new JsonObject();
        o.add("switches", out);
        return Reply.ok(o);
    }

    private static Reply entrances(Call c) {
        String location = c.param("displayLocation");
        JsonArray out = new JsonArray();
        for (JsonElement e : c.data().array("entrances.json")) {
            JsonObject item = e.getAsJsonObject();
            JsonArray where = item.getAsJsonArray("displayLocation");
            boolean shown = location == null || location.isEmpty();
            for (int i = 0; !shown && i < where.size(); i++) {
                shown = location.equals(where.get(i).getAsString());
            }
            if (shown) {
                item.remove("displayLocation");
                out.add(item);
            }
        }
        JsonObject o = new JsonObject();
        o.add("list", out);
        return Reply.ok(o);
    }

    /** GameplayListResponse: the entrance's gameplays and the caller's free uses left today. */
    private static Reply gameplays(Call c) {
        String entrance = c.required("entranceId");
        JsonArray list = new JsonArray();
        for (JsonElement e : c.data().array("gameplays.json")) {
            if (entrance.equals(CommunityArea.text(e.getAsJsonObject(), "entranceId"))) {
                list.add(e);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("remainingCount", AiTaskArea.gameplayRemaining(c));
        o.add("list", list);
        return Reply.ok(o);
    }

    /** DeviceDetailBean for a catalogue resource: its logos, parts, default selection and part types. */
    private static Reply deviceDetail(Call c) {
        String id = c.pathParam("deviceId");
        if (findResource(c.data(), id) == null) {
            return Reply.fail(40400, "RESOURCE_NOT_FOUND", "resource not found");
        }
        JsonObject detail = c.data().object("device-details.json").getAsJsonObject(id);
        if (detail == null) {
            detail = new JsonObject();
        }
        for (String list : new String[]{"logoList", "partsList", "defaultSelect", "partsTypes"}) {
            if (!detail.has(list)) {
                detail.add(list, new JsonArray());
            }
        }
        return Reply.ok(detail);
    }

    private static Reply download(Call c) {
        String name = c.pathParam("**").replaceAll("\\.zip$", "");
        if (!c.data().isZip(name)) {
            return Reply.error(404, 404, "NOT_FOUND", "no file " + name);
        }
        return Reply.bytes(200, "application/zip", c.data().zip(name));
    }

    /** A resource of resources.json or transitions.json (at any depth of subResourceList) by id. */
    static JsonObject findResource(BackendData data, String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        JsonObject found = find(data.array("resources.json"), id);
        return found != null ? found : find(data.array("transitions.json"), id);
    }

    /** Every resource that has a filter id, in catalogue order (for recommendations and redeem codes). */
    static JsonArray allResources(BackendData data) {
        JsonArray out = new JsonArray();
        flatten(data.array("resources.json"), out);
        return out;
    }

    private static void flatten(JsonArray list, JsonArray out) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            out.add(o);
            if (o.has("subResourceList") && o.get("subResourceList").isJsonArray()) {
                flatten(o.getAsJsonArray("subResourceList"), out);
            }
        }
    }

    private static JsonObject find(JsonArray list, String id) {
        JsonArray all = new JsonArray();
        flatten(list, all);
        for (JsonElement e : all) {
            if (id.equals(CommunityArea.text(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
