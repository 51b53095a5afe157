package com.renvizo.preview.fragment;

import android.animation.ValueAnimator;

/**
 * The inspiration page's opening: the media rises translationOffset px into place and fades in;
 * the second cover fades from startAlpha (of 255) towards endAlpha (a fraction).
 */
public final class IntroAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final InspirationBottomFragment fragment;
    public final int startAlpha;
    public final float endAlpha;
    public final int translationOffset;

    public IntroAnimationUpdater(InspirationBottomFragment fragment, int startAlpha, float endAlpha, int translationOffset) {
        this.fragment = fragment;
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
        this.translationOffset = translationOffset;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (fragment.binding == null) {
            return;
        }
        float value = (float) animation.getAnimatedValue();
        fragment.binding.mediaLayout.setAlpha(value);
        fragment.binding.mediaLayout.setTranslationY(translationOffset * (1f - value));
        float start = startAlpha / 255f;
        fragment.binding.ivCover2.setAlpha(start + (endAlpha - start) * value);
    }
}
