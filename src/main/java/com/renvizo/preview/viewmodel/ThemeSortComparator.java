package com.renvizo.preview.viewmodel;

import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.Comparator;

/**
 * The user's own theme order: client position first, server position for equal ones.
 */
public final class ThemeSortComparator implements Comparator<ThemeEntity> {

    @Override
    public int compare(ThemeEntity a, ThemeEntity b) {
        int byClient = Integer.compare(a.getClientPos(), b.getClientPos());
        return byClient != 0 ? byClient : Integer.compare(a.mPosition, b.mPosition);
    }
}
