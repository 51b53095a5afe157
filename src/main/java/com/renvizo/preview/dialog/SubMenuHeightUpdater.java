package com.renvizo.preview.dialog;

import android.view.View;
import android.view.ViewGroup;

/** Grows the photo edit sheet's container to the height of the sub menu that opens. */
public final class SubMenuHeightUpdater extends BottomContainerUpdater {
    public SubMenuHeightUpdater(ViewGroup.LayoutParams layoutParams, View view) {
        super(layoutParams, view);
    }
}
