package com.renvizo.preview.dialog;

import android.animation.Animator;

import androidx.fragment.app.Fragment;

/**
 * Base of the effect bottom panels: holds the panel's running animation, which
 * AnimatorEndClearListener clears when it ends. The tabbed panel that ImportEditEffectBottomFragment
 * builds on (tabs, border pages, hooks) is not here: that subclass, which nothing opens, stays out
 * of the build (see the README).
 */
public class PreviewEffectBottomFragment extends Fragment {
    public Animator currentAnimator;
}
