package com.renvizo.preview.viewmodel;

import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import resourcedao.FittingCustomParamsDao;

/**
 * Emits the sub filters of a compose theme, current one first. When the theme's sub-theme list is
 * not loaded yet, it is read from the theme table by the stored sub-filter keys and set on the
 * theme.
 */
public final class ComposeThemeSource implements ObservableOnSubscribe<ThemeEntity> {

    private final ThemeEntity themeEntity;

    public ComposeThemeSource(ThemeEntity themeEntity) {
        this.themeEntity = themeEntity;
    }

    @Override
    public void subscribe(ObservableEmitter<ThemeEntity> emitter) {
        List<ThemeEntity> subThemes = themeEntity.getSubThemeList();
        if (subThemes == null || subThemes.isEmpty()) {
            subThemes = new ArrayList<>();
            if (themeEntity.getSubFilterList() != null) {
                FittingCustomParamsDao dao = ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao();
                for (String key : themeEntity.getSubFilterKeyList()) {
                    ThemeEntity sub = dao.getThemeByKey(key);
                    if (sub != null) {
                        subThemes.add(sub);
                    }
                }
            }
            themeEntity.setSubThemeList(subThemes);
        }
        if (subThemes.isEmpty()) {
            emitter.onError(new IllegalStateException("compose theme without sub filters: " + themeEntity.getKey()));
            return;
        }
        ThemeEntity current = themeEntity.getCurrSubFilter();
        emitter.onNext(current);
        for (ThemeEntity sub : subThemes) {
            if (sub != current) {
                emitter.onNext(sub);
            }
        }
        emitter.onComplete();
    }
}
