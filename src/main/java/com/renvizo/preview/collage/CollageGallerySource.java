/*
 * Holds a collage task's published gallery file and checks whether the gallery's database rows
 * still match that publication. The constructor takes most fields from the task and only the edit
 * time from the media row. matchesPublication first runs cheap checks on task flags, ids and paths
 * against a MediaEntity and an EditEffectEntity. It then parses the effect's fitting config JSON
 * and compares its cloud ids and stored travelCollageV2 info with the task's own info.
 * SupersededException is an IOException that reports the gallery publication owner has changed.
 */
package com.renvizo.preview.collage;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvizo.preview.db.entity.EditEffectEntity;
import com.renvizo.preview.db.entity.MediaEntity;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public final class CollageGallerySource {
    public final File file;
    public final String albumPath;
    public final long revision;
    public final long albumRowId;
    public final long editId;
    public final long editTime;
    public final String operationId;
    public final String assetId;
    public final JsonElement configJson;

    public CollageGallerySource(File file, CollageTask task, MediaEntity media, JsonElement configJson) {
        this.file = file;
        this.albumPath = task.albumPath;
        this.revision = task.revision;
        this.albumRowId = task.albumRowId;
        this.editId = task.editId;
        this.editTime = media.getEditTime();
        this.operationId = task.operationId;
        this.assetId = task.assetId;
        this.configJson = configJson;
    }

    public static boolean matchesPublication(
            CollageTask task,
            @Nullable MediaEntity media,
            @Nullable EditEffectEntity effect
    ) {
        // Every condition must hold: a completed, save-requested and published task with info and
        // non-empty ids, positive row and edit ids, a media row that isn't deleted and whose id,
        // edit id and path match the task, and an effect whose id is the task's edit id.
        if (!task.isCompleted()
                || !task.saveRequested
                || !task.albumPublished
                || task.info == null
                || task.operationId == null
                || task.operationId.isEmpty()
                || task.assetId == null
                || task.assetId.isEmpty()
                || task.albumRowId <= 0L
                || task.editId <= 0L
                || media == null
                || effect == null
                || media.getDeleteStatus() != 0
                || media.getId() != task.albumRowId
                || media.getEditId() != task.editId
                || effect.getId() != task.editId
                || task.albumPath == null
                || !task.albumPath.equals(media.getPath())) {
            return false;
        }
        // Malformed or missing config JSON comes back as null, and anything other than a JSON
        // object counts as no match.
        JsonElement root = parseFittingConfig(effect);
        if (root == null || !root.isJsonObject()) {
            return false;
        }
        JsonObject config = root.getAsJsonObject();
        // The catch turns Gson mapping errors, and getAsString failing on a non-primitive value,
        // into no match rather than an exception.
        try {
            if (!Objects.equals(task.operationId, getStringField(config, "cloudOperationId"))
                    || !Objects.equals(task.assetId, getStringField(config, "cloudAssetId"))) {
                return false;
            }
            Gson gson = new Gson();
            CollageInfo persisted = gson.fromJson(config.get("travelCollageV2"), CollageInfo.class);
            if (persisted == null) {
                return false;
            }
            // The task's info is copied so that its own fields are not changed. compositePath, the
            // live flag and both type strings are then set to the same values on both sides, so
            // differences in those fields never cause a mismatch.
            CollageInfo expected = task.info.copy();
            expected.compositePath = task.albumPath;
            expected.previousWasLivePreview = false;
            expected.previousPhotoType = "image";
            expected.previousEffectMediaType = "image";
            persisted.compositePath = task.albumPath;
            persisted.previousWasLivePreview = false;
            persisted.previousPhotoType = "image";
            persisted.previousEffectMediaType = "image";
            // Both objects are compared as Gson trees, so only the serialized fields count and
            // transient runtime fields are ignored.
            JsonElement expectedJson = gson.toJsonTree(expected);
            JsonElement persistedJson = gson.toJsonTree(persisted);
            return expectedJson.equals(persistedJson);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Nullable
    public static JsonElement parseFittingConfig(@Nullable EditEffectEntity effect) {
        if (effect == null || effect.getFittingConfigJson() == null) {
            return null;
        }
        try {
            return JsonParser.parseString(effect.getFittingConfigJson());
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Nullable
    public static String getStringField(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public static final class SupersededException extends IOException {
        public SupersededException() {
            super("Gallery publication owner changed");
        }
    }
}
