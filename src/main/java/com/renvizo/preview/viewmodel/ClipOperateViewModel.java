/*
 * Groups the stored media into albums by theme and publishes the result to albumsLiveData.
 * loadClassifyData runs on an IO thread. It reads the theme table, or rebuilds theme entities from
 * the older theme table when the first is empty, and indexes them by key. It then reads the media,
 * optionally filtered by take mode, and buckets them into one album per theme key in first-seen
 * order. It attaches a theme, a sort order and display names to each album, sorts the albums, and
 * drops any album left without a theme. An "all pictures" album holding every loaded media item is
 * placed first. Subscriptions are kept in a composite that onCleared disposes.
 */
package com.renvizo.preview.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.AlbumBean;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.BaseResEntity;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.db.entity.PreviousThemeEntity;
import com.renvizo.preview.db.entity.ThemeEntity;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import applogger.Logger2;

public class ClipOperateViewModel extends ViewModel {
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Receives the album list from the IO thread. Index 0 is always the "all pictures" album.
     */
    public final MutableLiveData<List<AlbumBean>> albumsLiveData = new MutableLiveData<>();
    public final SpUtils spUtils = SPGlobal.getPackageSPUtils();

    public ClipOperateViewModel() {
        super();
    }

    // 获取分类数据
    public final void loadClassifyData(int takeMode) {
        Logger2.debug("ClipOperateViewModel", "loadClassifyData， takeMode = " + takeMode);
        // The Single only signals completion. The real output goes through postValue, because this
        // code runs on the IO scheduler rather than the main thread.
        Disposable disposable = Single.create(new SingleOnSubscribe<Object>() {
                    @Override
                    public final void subscribe(SingleEmitter<Object> emitter) throws Exception {
                        MutableLiveData<List<AlbumBean>> themeLiveData = albumsLiveData;
                        Map<String, ThemeEntity> themeMap = new HashMap<>();
                        List<ThemeEntity> themes = ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao().getAll();
                        if (AppUtils.isEmpty(themes)) {
                            // Fallback for when the current theme table is empty. Each older row
                            // is copied into a ThemeEntity, and its "-1" key becomes
                            // "theme_Origin" so that both sources use the same key for the origin
                            // theme.
                            List<PreviousThemeEntity> previousThemeEntities = ResourceDataBase.DatabaseHolder.instance.getFitTypeDao().getAll();
                            if (!AppUtils.isEmpty(previousThemeEntities)) {
                                themes.clear();
                                for(PreviousThemeEntity entity : previousThemeEntities) {
                                    ThemeEntity themeEntity = new ThemeEntity();
                                    themeEntity.setId(entity.getId());
                                    themeEntity.setName(entity.getName());
                                    themeEntity.setIconUrl(entity.getIconUrl());
                                    if ("-1".equals(entity.getKey())) {
                                        themeEntity.setKey("theme_Origin");
                                    } else {
                                        themeEntity.setKey(entity.getKey());
                                    }
                                    themeEntity.setClientPos(entity.getClientPos());
                                    themeEntity.mPosition = entity.mPosition;
                                    themes.add(themeEntity);
                                }
                            }
                        }
                        ThemeEntity themeOrigin = null;
                        // If two themes share a key, the later one wins in the map. themeOrigin
                        // likewise ends up as the last theme whose key is "theme_Origin".
                        for (ThemeEntity theme : themes) {
                            themeMap.put(theme.getKey(), theme);
                            if ("theme_Origin".equals(theme.getKey())) {
                                themeOrigin = theme;
                            }
                        }
                        Logger2.info("ClipOperateViewModel", "originTheme = " + themeOrigin, null);
                        List<MediaEntity> entityList = null;
                        // A negative takeMode loads every media item, and any other value loads
                        // only that mode.
                        if (takeMode < 0) {
                            entityList = ResourceDataBase.DatabaseHolder.instance.getFitDao().queryAll();
                        } else {
                            entityList = ResourceDataBase.DatabaseHolder.instance.getFitDao().queryByTakeMode(takeMode);
                        }
                        Map<String, List<MediaEntity>> medisMap = new HashMap<>();
                        List<AlbumBean> albums = new ArrayList<>();
                        boolean hasSortDevice = spUtils.preferences.getBoolean("has_sort_device", false);
                        // Groups media by theme key in first-seen order. For example, keys ["-1",
                        // "a", "-1", null, "b"] give three albums (origin with two items, then a,
                        // then b), and the null-key item is skipped. The album and the map share
                        // one list, so later items with the same key land in the album already
                        // created.
                        for (MediaEntity entity : entityList) {
                            String key = entity.getThemeKey();
                            if ("-1".equals(key)) {
                                key = "theme_Origin";
                            }

                            if (key == null) {
                                continue;
                            }
                            List<MediaEntity> mediasList = medisMap.get(key);

                            if (mediasList == null) {
                                AlbumBean albumBean = new AlbumBean();
                                albums.add(albumBean);
                                mediasList = new ArrayList<>();
                                medisMap.put(key, mediasList);
                                albumBean.mDataList = mediasList;

                                if ("theme_Origin".equals(key)) {
                                    // When the has_sort_device flag is set, the origin album takes
                                    // the stored theme's client position. Without the flag it gets
                                    // -1. If the flag is set but no origin theme exists, the map
                                    // lookup returns null and mOrder is left at its default.
                                    if (hasSortDevice) {
                                        ThemeEntity theme = themeMap.get(key);
                                        albumBean.mThemeEntity = theme;
                                        if (theme !=  null) {
                                            albumBean.mOrder = theme.mClientPos;
                                        }
                                    } else {
                                        albumBean.mOrder = -1;
                                    }

                                    // With no stored origin theme, a placeholder theme is built
                                    // with the localized name and a bundled icon. It is put into
                                    // the map so that later origin items pick up the same name in
                                    // the else branch below. Otherwise the stored theme is renamed
                                    // to the localized text.
                                    if (themeOrigin == null) {
                                        ThemeEntity theme = new ThemeEntity();
                                        theme.name = AppUtils.getApp().getString(R.string.preview_origin_camera);
                                        albumBean.mThemeEntity = theme;
                                        albumBean.mIConResID = R.drawable.preview_theme_icon;
                                        themeMap.put(key, theme);
                                    } else {
                                        themeOrigin.name = AppUtils.getApp().getString(R.string.preview_origin_camera);
                                        albumBean.mThemeEntity = themeOrigin;
                                    }
                                } else {
                                    // A key with no matching theme leaves mThemeEntity null. That
                                    // album is removed after sorting, but its media still appear
                                    // in the "all pictures" album.
                                    ThemeEntity theme = themeMap.get(key);
                                    albumBean.mThemeEntity = theme;
                                    if (theme !=  null) {
                                        if (hasSortDevice) {
                                            albumBean.mOrder = theme.mClientPos;
                                        } else {
                                            albumBean.mOrder = theme.mPosition;
                                        }
                                    }
                                }

                                BaseResEntity themeEntity = albumBean.mThemeEntity;
                                if (themeEntity != null) {
                                    entity.mThemeName = themeEntity.name;
                                }
                            } else {
                                // Items after the first in a bucket take their display name from
                                // the map. For the origin key, this may be the placeholder theme
                                // added above.
                                BaseResEntity themeEntity = themeMap.get(key);
                                if (themeEntity != null) {
                                    entity.mThemeName = themeEntity.name;
                                }
                            }
                            mediasList.add(entity);
                        }

                        // Sorting happens before removal and before the "all pictures" album is
                        // added, so the comparator only sees theme albums. Some of those may still
                        // have a null theme at this point.
                        Collections.sort(albums, new TokenSyncTask());
                        Iterator<AlbumBean> iter = albums.iterator();
                        while (iter.hasNext()) {
                            AlbumBean albumBean = iter.next();
                            if (albumBean == null || albumBean.mThemeEntity == null) {
                                iter.remove();
                                Logger2.debug("ClipOperateViewModel", "AlbumBean remove");
                            }
                        }
                        // Diagnostic only: logs each remaining album's theme name and size in
                        // reverse order.
                        for (int i = albums.size() - 1; i >= 0; i--) {
                            AlbumBean albumBean = albums.get(i);
                            BaseResEntity themeEntity = albumBean.mThemeEntity;
                            if (themeEntity != null) {
                                Logger2.debug("ClipOperateViewModel", "key = " + themeEntity.getName() + ",size = " + albumBean.mDataList.size());
                            }
                        }
                        // 添加全部
                        AlbumBean albumBean = new AlbumBean();
                        albumBean.mDataList = entityList;
                        albumBean.mOrder = -2;
                        ThemeEntity themeEntity = new ThemeEntity();
                        themeEntity.name = AppUtils.getApp().getString(R.string.common_all_pictures2);
                        albumBean.mThemeEntity = themeEntity;
                        albumBean.mIConResID = R.drawable.common_ic_log_gray;
                        albums.add(0, albumBean);
                        themeLiveData.postValue(albums);
                        emitter.onSuccess("");
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(new LoadClassifySuccessConsumer(), new LoadClassifyErrorConsumer());
        disposables.add(disposable);
    }


    @Override
    public final void onCleared() {
        super.onCleared();
        // Disposing cancels a load still in progress and makes any later load be disposed as soon
        // as it is added.
        disposables.dispose();
    }

}
