package com.renvizo.preview.widget;

import androidx.recyclerview.widget.GridLayoutManager;

public class AIPopupLayoutManager extends GridLayoutManager {
    /**
     * Same null-context, one-span constructor as the grid variant; only subclasses or this
     * package can call it.
     */
    protected AIPopupLayoutManager() {
        super(null, 1);
    }
}
