/*
 * RxJava mapping step that fills in each media entity's theme name from the theme table. It loads
 * every theme once and indexes the names by key. It then looks up each entity's theme key and
 * returns the same list, changed in place.
 */
package com.renvizo.preview;

import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.db.entity.ThemeEntity;

import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ThemeNameMapper implements Function<List<MediaEntity>, List<MediaEntity>> {
    @Override
    public final List<MediaEntity> apply(List<MediaEntity> mediaList) throws Exception {
        // 查询所有主题，构建一个Map缓存，便于O(1)查找
        List<ThemeEntity> allThemes = ResourceDataBase.DatabaseHolder.instance
                .getThemeDao()
                .queryAll();
        Map<String, String> themeMap = new HashMap<>();
        // Null entries are skipped; if two themes share a key, the name of the later one wins.
        for (ThemeEntity theme : allThemes) {
            if (theme == null) {
                continue;
            }
            themeMap.put(theme.key, theme.name);
        }

        // 遍历媒体列表，设置 mThemeName 字段
        for (MediaEntity media : mediaList) {
            // A key with no matching theme sets mThemeName to null, replacing any earlier value.
            media.mThemeName = themeMap.get(media.getThemeKey());
        }
        return mediaList;
    }
}
