package com.renvizo.preview.viewmodel;

import com.renvizo.preview.bean.AlbumBean;

import java.util.Comparator;

/**
 * Orders the app album's groups by their order value, ascending (the origin camera's -1 ahead of
 * themed groups).
 */
public final class TokenSyncTask implements Comparator<AlbumBean> {

    @Override
    public int compare(AlbumBean a, AlbumBean b) {
        return Integer.compare(a.mOrder, b.mOrder);
    }
}
