/*
 * Source for an RxJava Single that, when subscribed, loads the fitting config from the border's
 * install path, the border, the theme key and the fit type, and emits it as its one success value.
 * (The fit type is the border's own: FittingConfigFactory reads it from the border.)
 * The load runs on whichever thread subscribes. If it throws, Single.create turns the exception
 * into an error signal.
 */
package com.renvizo.preview.dialog;

import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.utils.FittingConfigFactory;
import com.renvizo.preview.utils.border.FittingConfig;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class FittingConfigSubscriber implements SingleOnSubscribe<FittingConfig> {
    public final FitTypeEntity fitType;
    public final BorderEntity border;
    public final ThemeEntity theme;

    public FittingConfigSubscriber(BorderEntity border, ThemeEntity theme, FitTypeEntity fitType) {
        this.border = border;
        this.theme = theme;
        this.fitType = fitType;

    }

    @Override
    public void subscribe(SingleEmitter<FittingConfig> emitter) throws Exception {
        emitter.onSuccess(FittingConfigFactory.create(this.border.getInstallPath(), this.border, this.theme.key));
    }
}
