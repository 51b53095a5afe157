// Stands in for the app server's border copywriting endpoints (/social/colorwork/copywriting, /social/movie_frame/copywriting[/translate]).
package com.renvizo.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.renvizo.stub.backend.BackendServer.Auth;

/**
 * No model writes here: the line for a photo is picked from copywriting.json (colour-walk or film
 * lines, each in zh and en) by the photo's stored object, which must have been uploaded first; a
 * translation is the same line in the other language. Each request is kept for tests to read.
 */
final class CopywritingArea {

    private CopywritingArea() {
    }

    static void register(BackendServer s) {
        s.post("/social/colorwork/copywriting", Auth.OPTIONAL, c -> write(c, "colorwalk"));
        s.post("/social/movie_frame/copywriting", Auth.OPTIONAL, c -> write(c, "film"));
        s.post("/social/movie_frame/copywriting/translate", Auth.OPTIONAL, CopywritingArea::translate);
    }

    private static Reply write(Call c, String kind) {
        JsonObject body = c.jsonObject();
        String url = UploadArea.resolveObjectUrl(c, CommunityArea.text(body, "image_url"));
        if (url == null) {
            return Reply.fail(40000, "INVALID_ARGUMENT", "image_url names no uploaded image");
        }
        String language = "zh".equals(CommunityArea.text(body, "language")) ? "zh" : "en";
        JsonArray lines = c.data().object("copywriting.json").getAsJsonArray(kind);
        JsonObject line = lines.get(Math.floorMod(url.hashCode(), lines.size())).getAsJsonObject();
        body.addProperty("kind", kind);
        c.state().copywritings.add(body);
        return Reply.ok(result(line.get(language).getAsString(), language));
    }

    private static Reply translate(Call c) {
        JsonObject body = c.jsonObject();
        String text = CommunityArea.text(body, "text");
        String target = "zh".equals(CommunityArea.text(body, "target_language")) ? "zh" : "en";
        for (JsonElement e : c.data().object("copywriting.json").getAsJsonArray("film")) {
            JsonObject line = e.getAsJsonObject();
            if (line.get("zh").getAsString().equals(text) || line.get("en").getAsString().equals(text)) {
                body.addProperty("kind", "translate");
                c.state().copywritings.add(body);
                return Reply.ok(result(line.get(target).getAsString(), target));
            }
        }
        return Reply.fail(40400, "NOT_FOUND", "no translation for this text");
    }

    private static JsonObject result(String text, String language) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("language", language);
        return o;
    }
}
