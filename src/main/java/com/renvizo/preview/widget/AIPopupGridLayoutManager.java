package com.renvizo.preview.widget;

import androidx.recyclerview.widget.GridLayoutManager;

public class AIPopupGridLayoutManager extends GridLayoutManager {


    /**
     * Protected with no arguments, so it can only be created by subclasses or from this package,
     * and it passes a null context and a span count of one to the grid manager.
     */
    protected AIPopupGridLayoutManager() {
        super(null,1);
    }


}
