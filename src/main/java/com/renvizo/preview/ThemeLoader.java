/*
 * Loads a theme and its camera config from the resource database by the same key, and emits it to
 * the Single's subscriber.
 */
package com.renvizo.preview;

import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.ThemeEntity;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class ThemeLoader implements SingleOnSubscribe<ThemeEntity> {
    public final String key;

    public ThemeLoader(String key) {
        this.key = key;
    }

    @Override
    public final void subscribe(SingleEmitter<ThemeEntity> emitter) throws Exception {
        ResourceDataBase database = ResourceDataBase.DatabaseHolder.instance;
        ThemeEntity theme = database.getFittingCustomParamsDao().getThemeByKey(key);
        // If either query throws, or a null theme makes this call throw, Single.create passes the
        // exception to the subscriber as an error.
        theme.setCameraConfigEntity(database.getMediaDao().queryCameraConfig(key));
        emitter.onSuccess(theme);
    }
}
