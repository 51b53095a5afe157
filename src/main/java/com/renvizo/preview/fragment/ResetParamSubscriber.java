/*
 * SingleOnSubscribe body that copies the theme's default fit list into its selection, writes the
 * theme through the fitting params DAO, then emits the same theme object.
 */
package com.renvizo.preview.fragment;

import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.ThemeEntity;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/** Puts the theme's fittings back to its defaults and stores it. */
public final class ResetParamSubscriber implements SingleOnSubscribe<ThemeEntity> {
    public final ThemeEntity theme;

    public ResetParamSubscriber(ThemeEntity theme) {
        this.theme = theme;
    }

    @Override
    public void subscribe(SingleEmitter<ThemeEntity> emitter) {
        theme.setSelectFitListMask(theme.getDefaultFitList());
        // The write runs on whatever scheduler the Single subscribes on; an exception thrown here
        // reaches the subscriber as an error.
        ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao().update(theme);
        // Success is emitted only after the write returns.
        emitter.onSuccess(theme);
    }
}
