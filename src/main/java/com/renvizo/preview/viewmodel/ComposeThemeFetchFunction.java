/*
 * Serves as a flatMap step that downloads one sub theme through ThemeFetchSource. It then maps the
 * result to the compose theme, so downstream sees the same compose object once for each fetched
 * sub theme.
 */
package com.renvizo.preview.viewmodel;

import com.renvizo.preview.bean.ThemeDownloadBean;
import com.renvizo.preview.db.entity.ThemeEntity;

import download.DownloadCallback;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Fetches one sub filter of a compose theme and then stands for the compose theme itself, which
 * renders through its current sub filter.
 */
public final class ComposeThemeFetchFunction implements Function<ThemeEntity, ObservableSource<ThemeEntity>> {

    private final ThemesViewModel viewModel;
    private final ThemeEntity composeTheme;
    private final ThemeDownloadBean downloadBean;
    private final DownloadCallback callback;

    public ComposeThemeFetchFunction(ThemesViewModel viewModel, ThemeEntity composeTheme,
            ThemeDownloadBean downloadBean, DownloadCallback callback) {
        this.viewModel = viewModel;
        this.composeTheme = composeTheme;
        this.downloadBean = downloadBean;
        this.callback = callback;
    }

    @Override
    public ObservableSource<ThemeEntity> apply(ThemeEntity subTheme) {
        return Observable.create(new ThemeFetchSource(viewModel, subTheme, downloadBean, callback))
                .map(fetched -> {
                    // The camera config is copied only while the compose theme has none. The first
                    // fetched sub theme that supplies one sets it, and later ones leave it
                    // unchanged; the shared compose theme itself is changed and returned.
                    if (composeTheme.getCameraConfigEntity() == null) {
                        composeTheme.setCameraConfigEntity(fetched.getCameraConfigEntity());
                    }
                    return composeTheme;
                });
    }
}
