/*
 * Shows a detail screen that hosts an inspiration fragment under one unlock button, whose label,
 * icon and click action depend on the unlock level from the launching intent and on the user's VIP
 * state. A click either closes the screen, opens BuyVipActivity for result with request code 52,
 * or opens the store and saves a flag. Every click path is logged together with the effect name.
 * The store path sets resultPending, which makes finish() return RESULT_OK and makes the next
 * onResume() play a one-time unlock animation. onActivityResult re-checks VIP status, asking the
 * server when the local state is not VIP yet. onStop and onDestroy cancel pending callbacks,
 * animations and subscriptions.
 */
package com.renvizo.preview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.paging.AppHelpers;

import com.airbnb.lottie.LottieAnimationView;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.PreferenceUtils;
import com.renvizo.common.utils.StoreUtils;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.dialog.SubmitKapiDialog;
import com.renvizo.preview.fragment.InspirationFragment;
import com.renvizo.preview.fragment.WebViewInspirationFragment;
import com.xujiaji.happybubble.BubbleLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

import logging.Logger2;

public class ThemeDetailActivity extends BaseFullActivity {
    public BubbleLayout bubbleLayout;
    public ImageView unlockImageView, unlockAnimImageView;
    public TextView unlockTextView, unlockAnimTextView;
    public LottieAnimationView lottieView;
    /**
     * Holds the user-info subscription started in onActivityResult and is disposed in onDestroy,
     * so that callback does not run after the activity is destroyed.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Runs the delayed bubble clicks posted in onResume on the main thread; onStop removes all of
     * its callbacks when the activity is finishing.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 0表示免费，1=vip，2=rate
     */
    public int needVipLevel;
    public String webKey;
    /**
     * Set only by the store path of the unlock click. Once true, finish() reports RESULT_OK and
     * the next onResume plays the unlock animation.
     */
    public boolean resultPending;
    /**
     * Makes the unlock animation run only once, because onResume runs on every return to the
     * foreground.
     */
    public boolean animationStarted;
    public final static int defaultFlag = 0;

    @Override
    public final int getLayoutId() {
        return R.layout.preview_activity_theme_detail;
    }

    @Override
    public final void initView() {
        // 返回按钮
        findViewById(R.id.app_web_return).setOnClickListener(v -> finish());
        unlockTextView = findViewById(R.id.tvUnlock);
        unlockAnimTextView = findViewById(R.id.tvUnlockAnim);
        unlockImageView = findViewById(R.id.ivUnlock);
        unlockAnimImageView = findViewById(R.id.ivUnlockAnim);
        View unlockLayout = findViewById(R.id.layoutUnlock);
        lottieView = findViewById(R.id.lottieView);
        findViewById(R.id.tvSubmit).setOnClickListener(v -> {
            // Ignores a tap that ClickUtils judges to be a quick repeat for this view id.
            if (ClickUtils.isFastDoubleClick(v.getId())) {
                return;
            }
            new SubmitKapiDialog().show(getSupportFragmentManager(), "submit");
        });
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key gives 0, so the level is 0 on a launch without this extra.
            needVipLevel = extras.getInt("key_need_vip", 0);
            webKey = extras.getString("web_key");
        }
        // 若已经解锁过rate，则按照免费处理
        if (needVipLevel == 2 && PreferenceUtils.isFlagSet("kapi_rate6")) {
            needVipLevel = 0;
        }
        // VIP users see the try label at every level. For a non-VIP user, a level outside 0 to 2
        // keeps the text and icon defined in the layout.
        if (TokenRequest.isVip()) {
            unlockTextView.setText(getString(R.string.common_tips_try));
            unlockImageView.setImageResource(R.drawable.preview_ic_idea_try);
        } else {
            switch (needVipLevel) {
                case 1:
                    unlockTextView.setText(getString(R.string.preview_vip_unlock));
                    unlockImageView.setImageResource(R.drawable.preview_ic_idea_unlock_vip);
                    break;
                case 2:
                    unlockTextView.setText(getString(R.string.preview_rate_unlock));
                    unlockImageView.setImageResource(R.drawable.preview_ic_idea_unlock_rate);
                    break;
                case 0:
                    unlockTextView.setText(getString(R.string.common_tips_try));
                    unlockImageView.setImageResource(R.drawable.preview_ic_idea_try);
                    break;
            }
        }
        unlockLayout.setOnClickListener(v -> {
            if (ClickUtils.isFastClick()) {
                return;
            }
            String type = "";
            // Branches on the current level, which the rate path resets to 0. A second click after
            // coming back from the store therefore just finishes.
            switch (needVipLevel) {
                case 0:
                    type = "try";
                    finish();
                    break;
                case 1:
                    if (TokenRequest.isVip()) {
                        type = "try";
                        finish();
                    } else {
                        type = "vip_unlock";
                        Intent intent = new Intent(ThemeDetailActivity.this, BuyVipActivity.class);
                        intent.putExtra("key_from", "effect_inspiration");
                        // Request code 52 is the one onActivityResult checks for.
                        startActivityForResult(intent, 52);
                    }
                    break;
                case 2:
                    type = "rate_unlock";
                    // resultPending is set before the store opens, so it is already true when
                    // onResume runs on return.
                    resultPending = true;
                    needVipLevel = 0;
                    StoreUtils.openStore(ThemeDetailActivity.this, null);
                    // Saving the flag makes later launches at level 2 start as level 0, through
                    // the check near the start of this method.
                    PreferenceUtils.setFlag("kapi_rate6");
                    break;
            }
            // For a level outside 0 to 2 the type stays empty and only the log event happens.
            HashMap params = AppHelpers.mapOf("type", type);
            params.put("effect_name", webKey);
            Logger2.trackEvent("shoot_effect_inspiration_Btn_click", params);
        });

        Fragment fragment;
        // Uses the native InspirationFragment only when the launcher set key_has_inspiration_bean;
        // otherwise it uses the web-view fragment, including when there are no extras.
        if (extras != null && extras.getBoolean("key_has_inspiration_bean", false)) {
            fragment = new InspirationFragment();
        } else {
            fragment = new WebViewInspirationFragment();
        }
        // commitAllowingStateLoss lets the replace go through even after state has been saved; the
        // transaction may then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.detail_content, fragment)
                .commitAllowingStateLoss();
        Logger2.trackSimpleEvent("inspiration_page_enter");
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initListener() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from request 52 is handled, so a cancelled purchase leaves the screen
        // open.
        if (resultCode == RESULT_OK && requestCode == 52) {
            if (TokenRequest.isVip()) {
                setResult(RESULT_OK);
                finish();
            } else {
                // The local VIP state may not be updated yet, so user info is fetched and the
                // screen closes only when the response succeeds and reports VIP. Otherwise it
                // stays open.
                Disposable disposable = TokenRequest.getUserInfo()
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
                            if (response.isSuccess() && response.getData().isVip()) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                disposables.add(disposable);
            }
        }
    }

    @Override
    public final void finish() {
        // Gives the caller RESULT_OK after the rate path, whichever way the screen closes.
        if (resultPending) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // True only the first time the activity resumes after the store was opened.
        if (resultPending && !animationStarted) {
            animationStarted = true;
            unlockTextView.setText(getString(R.string.common_tips_try));
            unlockImageView.setImageResource(R.drawable.preview_ic_idea_try);
            lottieView.setAnimation("preview_kapi_rate_unlock.json");
            lottieView.playAnimation();

            // Fades the overlay text and icon in from 0 to 1 over 160 ms. Image alpha is an int
            // from 0 to 255, so a value of 0.5 becomes 127.
            fadeAnimator = ValueAnimator.ofFloat(0, 1);
            fadeAnimator.setDuration(160);
            fadeAnimator.setInterpolator(new LinearOutSlowInInterpolator());
            unlockAnimTextView.setVisibility(View.VISIBLE);
            unlockAnimTextView.setAlpha(0f);
            unlockAnimImageView.setVisibility(View.VISIBLE);
            unlockAnimImageView.setImageAlpha(0);

            fadeAnimator.addUpdateListener(animation -> {
                unlockAnimTextView.setAlpha((Float) animation.getAnimatedValue());
                unlockAnimImageView.setImageAlpha((int) ((Float) animation.getAnimatedValue() * 255));
            });

            fadeAnimator.start();

            bubbleLayout = findViewById(R.id.bubbleLayout);
            // Clicks the bubble layout at 1500 ms and at 3500 ms after resume. Both clicks are
            // dropped if onStop runs while the activity is finishing.
            handler.postDelayed(() -> bubbleLayout.performClick(), 1500);
            handler.postDelayed(() -> bubbleLayout.performClick(), 3500);
        }
    }

    public ValueAnimator fadeAnimator;
    public ValueAnimator secondaryAnimator;
    public ObjectAnimator rotateAnimator;
    public ValueAnimator tertiaryAnimator;

    @Override
    public final void onStop() {
        super.onStop();
        Logger2.log("ThemeDetailActivity", "onStop", null);
        // Cleanup happens only when the activity is finishing. On an ordinary stop, posted
        // callbacks and animations are left in place.
        if (isFinishing()) {
            Logger2.log("ThemeDetailActivity", "onStop 1", null);
            handler.removeCallbacksAndMessages(null);
            if (fadeAnimator != null && fadeAnimator.isRunning()) {
                fadeAnimator.cancel();
            }
            if (secondaryAnimator != null && secondaryAnimator.isRunning()) {
                secondaryAnimator.cancel();
            }
            if (rotateAnimator != null && rotateAnimator.isRunning()) {
                rotateAnimator.cancel();
            }
            if (tertiaryAnimator != null && tertiaryAnimator.isRunning()) {
                tertiaryAnimator.cancel();
            }
            if (lottieView.isAnimating()) {
                lottieView.cancelAnimation();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancels any user-info request that is still running.
        disposables.dispose();
    }
}
