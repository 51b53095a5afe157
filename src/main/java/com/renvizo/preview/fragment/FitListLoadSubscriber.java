/*
 * Gathers the resource keys from the selected-fit list and emits, as a Single, the border rows
 * that the startup DAO returns for those keys.
 */
package com.renvizo.preview.fragment;

import com.renvizo.preview.bean.IdsBean;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/** Reads the fittings (borders, watermarks) a theme has selected, by their keys. */
public final class FitListLoadSubscriber implements SingleOnSubscribe<List<BorderEntity>> {
    public final List<IdsBean> selectFitList;
    public final ThemeEntity theme;

    public FitListLoadSubscriber(List<IdsBean> selectFitList, ThemeEntity theme) {
        this.selectFitList = selectFitList;
        this.theme = theme;
    }

    @Override
    public void subscribe(SingleEmitter<List<BorderEntity>> emitter) {
        List<String> keys = new ArrayList<>();
        if (selectFitList != null) {
            for (IdsBean ids : selectFitList) {
                // Null entries, null keys and keys flagged by ThemeEntity.isNoFitKey are skipped,
                // so a no-fit choice never reaches the query.
                if (ids != null && ids.getResKey() != null && !ThemeEntity.isNoFitKey(ids.getResKey())) {
                    keys.add(ids.getResKey());
                }
            }
        }
        // A null or empty key list emits an empty list without touching the database. Otherwise
        // the DAO query runs on whatever thread subscribes.
        emitter.onSuccess(keys.isEmpty() ? new ArrayList<>()
                : ResourceDataBase.DatabaseHolder.instance.getStartUpDao().queryByKeys(keys));
    }
}
