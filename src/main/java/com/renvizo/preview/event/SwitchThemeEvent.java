/*
 * Holds a theme switch request (a key, a type, skin views, an install URL and a map from emotion
 * ids to effect ids) and writes it to and reads it from an Android Parcel. writeToParcel and
 * CREATOR must keep the same field order, with the map sent as a count followed by key/value
 * string pairs. themeEntity and downloadBean are not written, so a copy read back from a Parcel
 * has them null.
 */
package com.renvizo.preview.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvizo.preview.bean.SkinView;
import com.renvizo.preview.bean.ThemeDownloadBean;
import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchThemeEvent implements Parcelable {

    public String key;
    public String type;
    public List<SkinView> skinViews;
    public String themeInstallUrl;
    /**
     * Raw map that putEffect fills with emotion id keys and effect id values; writeToParcel casts
     * every key and value to String, so any other type put here fails there.
     */
    public HashMap effectMap;
    public ThemeEntity themeEntity;

    public ThemeDownloadBean downloadBean;

    /**
     * Only this constructor and CREATOR create effectMap, so putEffect and writeToParcel need an
     * event built by one of them.
     */
    public SwitchThemeEvent(String key, String type, String themeInstallUrl, List skinViews) {
        this.effectMap = new HashMap();
        this.key = key;
        this.type = type;
        this.skinViews = skinViews;
        this.themeInstallUrl = themeInstallUrl;
    }

    public SwitchThemeEvent() {
    }

    public final void putEffect(String emotionId, String effectId) {
        this.effectMap.put(emotionId, effectId);
    }

    @Override
    public final String toString() {
        return "SwitchThemeEvent{" +
                "key='" + key + '\'' +
                ", type='" + type + '\'' +
                ", mSkinViews=" + skinViews +
                ", themeInstallUrl='" + themeInstallUrl + '\'' +
                ", effectMap=" + effectMap +
                '}';
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(type);
        dest.writeTypedList(skinViews);
        dest.writeString(themeInstallUrl);
        // The size goes first so createFromParcel knows how many pairs to read; for example, two
        // effects write 2 and then four strings.
        dest.writeInt(effectMap.size());
        for (Object o : effectMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            dest.writeString((String) entry.getKey());
            dest.writeString((String) entry.getValue());
        }
    }

    public static final Creator<SwitchThemeEvent> CREATOR = new Creator<SwitchThemeEvent>() {
        @Override
        public SwitchThemeEvent createFromParcel(Parcel in) {
            SwitchThemeEvent event = new SwitchThemeEvent();
            event.effectMap = new HashMap();
            event.key = in.readString();
            event.type = in.readString();
            event.skinViews = in.createTypedArrayList(SkinView.CREATOR);
            event.themeInstallUrl = in.readString();
            int size = in.readInt();
            // Presized from the count that writeToParcel wrote; each loop pass reads one key and
            // then its effect id.
            event.effectMap = new HashMap(size);
            for (int i = 0; i < size; i++) {
                String key = in.readString();
                String effectId = in.readString();
                event.effectMap.put(key, effectId);
            }
            return event;
        }

        @Override
        public SwitchThemeEvent[] newArray(int size) {
            return new SwitchThemeEvent[size];
        }
    };
}
