/*
 * Produces a Single's value synchronously: when subscribed, it builds a fitting config from the
 * border's install path, the border itself and the theme's key, and emits it as the only success
 * value.
 */
package com.renvizo.preview.dialog;

import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.utils.FittingConfigFactory;
import com.renvizo.preview.utils.border.FittingConfig;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class BorderFittingSource implements SingleOnSubscribe<FittingConfig> {
    public final ThemeEntity themeEntity;
    public final BorderEntity borderEntity;

    public BorderFittingSource(BorderEntity borderEntity, ThemeEntity themeEntity) {
        this.borderEntity = borderEntity;
        this.themeEntity = themeEntity;
    }

    @Override
    public void subscribe(SingleEmitter<FittingConfig> emitter) throws Exception {
        String localPath = borderEntity.getInstallPath();
        // Any exception thrown by the factory leaves subscribe, so the Single signals an error
        // instead of onSuccess.
        FittingConfig cfg =
                FittingConfigFactory.create(localPath, borderEntity, themeEntity.key);
        emitter.onSuccess(cfg);
    }
}
