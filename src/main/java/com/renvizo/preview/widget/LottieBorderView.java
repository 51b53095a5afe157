/*
 * Hosts one full-size LottieAnimationView that loads "cover.json" from the app's assets and is set
 * to loop from the start without end. Callers reach the animation through getLottieAnimationView
 * or change its playback speed. initViews only configures the animation; it does not start
 * playback.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

public class LottieBorderView extends FrameLayout {
    
    public LottieAnimationView lottieView;

    public LottieBorderView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public LottieBorderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LottieBorderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Every constructor calls this once. Each further call adds another animation child and
     * replaces the field reference.
     */
    public final void initViews() {
        // 创建LottieAnimationView
        lottieView = new LottieAnimationView(getContext());
        lottieView.setAnimation("cover.json");
        lottieView.setRepeatCount(LottieDrawable.INFINITE);
        lottieView.setRepeatMode(LottieDrawable.RESTART);
        
        // 设置布局参数
        LayoutParams lottieParams = new LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        );
        addView(lottieView, lottieParams);
    }

    public LottieAnimationView getLottieAnimationView() {
        return lottieView;
    }
    
    public void setAnimationSpeed(float speed) {
        // Delegates to Lottie's speed multiplier, where 1 is normal speed.
        lottieView.setSpeed(speed);
    }
}
