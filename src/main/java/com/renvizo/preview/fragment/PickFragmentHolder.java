package com.renvizo.preview.fragment;

/** What the picker's inline preview holds of the picker that opened it. */
public final class PickFragmentHolder implements ImportPreviewFragment.PickCallback {
    public final MaterialPickFragment pickFragment;

    public PickFragmentHolder(MaterialPickFragment pickFragment) {
        this.pickFragment = pickFragment;
    }
}
