package com.renvizo.preview.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.renvizo.preview.bean.InspirationBean;
import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.Collections;

import io.reactivex.functions.Consumer;

/**
 * The sample page's theme was read: its inspiration (the theme's H5 content) and one media page per
 * theme (each sub filter of a compose theme) are set up, then the buttons and the card are shown.
 */
public final class SampleThemeConsumer implements Consumer<ThemeEntity> {
    public final FilterSampleFragment fragment;

    public SampleThemeConsumer(FilterSampleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(ThemeEntity theme) {
        if (fragment.binding == null) {
            return;
        }
        fragment.theme = theme;
        fragment.inspirationBean = inspirationOf(theme);
        fragment.pageInfoList.clear();
        for (ThemeEntity page : theme.isComposeTheme() && theme.getSubThemeList() != null
                ? theme.getSubThemeList() : Collections.singletonList(theme)) {
            FilterSampleFragment.PageInfo info = new FilterSampleFragment.PageInfo();
            info.theme = page;
            // A sub filter without samples of its own shows the compose theme's.
            info.inspiration = page == theme || page.getH5Content() == null ? fragment.inspirationBean : inspirationOf(page);
            if (info.inspiration != null) {
                fragment.pageInfoList.add(info);
            }
        }
        fragment.updateButtons();
        if (fragment.binding.rv.getLayoutManager() == null) {
            fragment.binding.rv.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
        }
        fragment.binding.rv.setAdapter(fragment.new SampleAdapter());
    }

    private static InspirationBean inspirationOf(ThemeEntity theme) {
        return theme.getH5Content() == null ? null : new Gson().fromJson(theme.getH5Content(), InspirationBean.class);
    }
}
