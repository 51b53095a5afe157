/*
 * Models content descriptors whose JSON has an "effect" and a "kapiLog" entry, each naming
 * default, preview and shooting files. Content resolves those names to full paths under a
 * directory derived from dir, falling back to the default name when preview or shooting is empty;
 * Font, Filter, Sticker and Transition add nothing to it.
 */
package com.renvizo.core;

import AppLogger.LogMessageBuilder;
import AppLogger.LogUtils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.renvizo.common.utils.StorageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

public final class VeContent {
    public static final Gson  gson  = new Gson();
    public static final HashMap cache = new HashMap();


    public static class Content implements Serializable {
        @SerializedName("effect")
        public        Item mEffect;
        @SerializedName("kapiLog")
        public        Item mKapiLog;
        public int zValue;

        /**
         * Items are copied field by field, so the copy shares no Item with this one; the result is
         * always a plain Content, even when called on a Font or another subclass.
         */
        public Content copy() {
            Content content = new Content();
            Item effect = this.mEffect;
            if (effect != null) {
                content.mEffect = effect.copy();
            }
            Item kapiLog = this.mKapiLog;
            if (kapiLog != null) {
                content.mKapiLog = kapiLog.copy();
            }
            content.zValue = this.zValue;
            return content;
        }

        public String getEffectName() {
            return mEffect == null ? null : mEffect.getPreview();
        }

        public String getEffectPath(String dir, boolean shooting) {
            if (mEffect == null) {
                return null;
            }
            // When the chosen name and the default are both empty, the path falls back to
            // effect_content.json under kapi_yuansheng in the storage root.
            String preview = shooting ? mEffect.getShooting() : mEffect.getPreview();
            if (TextUtils.isEmpty(preview)) {
                return LogUtils.join(new StringBuilder().append(StorageUtils.getRootPath()).append("/kapi_yuansheng"), File.separator, "effect_content.json");
            }
            return LogUtils.join(LogMessageBuilder.getDir(dir), File.separator, preview);
        }

        public String getKapiLogPath(String dir) {
            if (mKapiLog == null) {
                return null;
            }
            String defaultEffect = mKapiLog.getDefault();
            // Unlike getEffectPath, a missing default yields null instead of a fallback file, and
            // the preview and shooting names are not consulted.
            return defaultEffect == null ? null : LogUtils.join(LogMessageBuilder.getDir(dir), File.separator, defaultEffect);
        }
    }

    public static class Font extends Content {
    }

    public static class Filter extends Content {
    }
    public static class Sticker extends Content {
    }

    public static class Transition extends Content {
    }

    public static class Item implements Serializable {
        @SerializedName("default")
        private String mDefault;
        @SerializedName("preview")
        private String mPreview;
        @SerializedName("shooting")
        private String mShooting;

        public final Item copy() {
            Item item = new Item();
            item.mDefault = this.mDefault;
            item.mPreview = this.mPreview;
            item.mShooting = this.mShooting;
            return item;
        }

        public final String getDefault() {
            return this.mDefault;
        }

        public final String getPreview() {
            // Empty counts as missing: preview "" with default "a.json" returns "a.json", and a
            // null default then gives null.
            return TextUtils.isEmpty(this.mPreview) ? this.mDefault : this.mPreview;
        }

        public final String getShooting() {
            return TextUtils.isEmpty(this.mShooting) ? this.mDefault : this.mShooting;
        }

        public final void setDefault(String defaultValue) {
            this.mDefault = defaultValue;
        }
    }
}
