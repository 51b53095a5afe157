package com.renvizo.preview.viewmodel;

import com.renvizo.preview.db.entity.BorderEntity;

import java.util.List;

import io.reactivex.functions.Function;

/**
 * Joins the selected borders' downloads: once every one has emitted, the selected list (now
 * holding the installed borders) is passed on.
 */
public final class BorderZipFunction implements Function<Object[], List<BorderEntity>> {

    private final List<BorderEntity> downloadList;

    public BorderZipFunction(List<BorderEntity> downloadList) {
        this.downloadList = downloadList;
    }

    @Override
    public List<BorderEntity> apply(Object[] borders) {
        return downloadList;
    }
}
