/*
 * Handles a failed FAQ package fetch by logging it and falling back to the last unpacked package,
 * if that package's folder still holds faq_list.html.
 */
package com.renvizo.main;

import com.renvizo.common.utils.AppUtils;

import java.io.File;

import io.reactivex.functions.Consumer;
import logging.Logger2;

/**
 * The FAQ package could not be fetched: a package unpacked before, if any, is shown instead.
 */
public final class FaqErrorConsumer implements Consumer<Throwable> {
    public final FaqDetailViewModel viewModel;

    public FaqErrorConsumer(FaqDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(Throwable throwable) {
        Logger2.log("FaqDetailActivity", "faq package failed: " + throwable, null);
        int version = viewModel.spUtils.preferences.getInt(FaqPackageDownloader.KEY_VERSION, -1);
        File dir = new File(AppUtils.getContext().getFilesDir(), "faq/" + version);
        // A stored version of -1 means no package was ever unpacked. With version 3 the check is
        // files/faq/3/faq_list.html. With no fallback, urlLiveData stays unchanged.
        if (version >= 0 && new File(dir, "faq_list.html").exists()) {
            viewModel.urlLiveData.setValue(dir.getPath());
        }
    }
}
