/*
 * Serializable holder for an album's media entities, icon resource, theme and sort order.
 */
package com.renvizo.preview.bean;

import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.db.entity.ThemeEntity;

import java.io.Serializable;
import java.util.List;

public class AlbumBean implements Serializable {
    public List<MediaEntity> mDataList;
    public int mIConResID;
    public ThemeEntity mThemeEntity;
    public int mOrder;

    /**
     * The sentinel order -2 alone marks this album; no other field is checked.
     */
    public boolean isAllAlbum() {
        return mOrder == -2;
    }
}
