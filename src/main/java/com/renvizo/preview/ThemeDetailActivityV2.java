/*
 * Shows a detail screen that hosts an inspiration fragment under a try button and an unlock
 * button. Which buttons are visible depends on the unlock level, the VIP state and a try-filter
 * flag from the launching intent. The try button always finishes and logs. The unlock button
 * finishes, opens BuyVipActivity for result with request code 52 (passing import mode), or opens
 * the store and saves a flag. goBuyVip starts the same purchase flow with a source chosen by the
 * caller. The store path sets resultPending, which makes finish() return RESULT_OK and makes the
 * next onResume() play a one-time unlock animation. Lifecycle cleanup cancels callbacks,
 * animations and subscriptions.
 */
package com.renvizo.preview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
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

public class ThemeDetailActivityV2 extends BaseFullActivity {
    public BubbleLayout bubbleLayout;
    public ImageView unlockImageView, unlockAnimImageView;
    public TextView unlockTextView, unlockAnimTextView;
    public LottieAnimationView lottieView;
    /**
     * Holds the user-info subscription from onActivityResult and is disposed in onDestroy.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Runs the delayed bubble clicks from onResume; onStop clears all of its callbacks when
     * finishing.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 0表示免费，1=vip，2=rate
     */
    public int needVipLevel;
    public String webKey;
    /**
     * Set only by the store path. It makes finish() report RESULT_OK and makes the next onResume
     * play the unlock animation.
     */
    public boolean resultPending;
    /**
     * Keeps the unlock animation to a single run across repeated onResume calls.
     */
    public boolean animationStarted;
    /**
     * The try button, the unlock button, and a spacer that is shown only when both buttons appear
     * for a non-VIP user at level 1 with the try filter set.
     */
    public View unlockLayout, tryLayout, itemSpaceView;
    /**
     * Both are read from extras. isTryFilter adds the try button for non-VIP users at level 1, and
     * importMode is passed on to the purchase screen.
     */
    public boolean isTryFilter, importMode;
    public final static int defaultFlag = 0;

    @Override
    public final int getLayoutId() {
        return R.layout.preview_activity_theme_detailv2;
    }

    @Override
    public final void initView() {
        // 返回按钮
        findViewById(R.id.app_web_return).setOnClickListener(v -> {
            finish();
        });
        unlockTextView = findViewById(R.id.tvUnlock);
        unlockAnimTextView = findViewById(R.id.tvUnlockAnim);
        unlockImageView = findViewById(R.id.ivUnlock);
        unlockAnimImageView = findViewById(R.id.ivUnlockAnim);
        unlockLayout = findViewById(R.id.layoutUnlock);
        lottieView = findViewById(R.id.lottieView);
        findViewById(R.id.tvSubmit).setOnClickListener(v -> {
            if (ClickUtils.isFastDoubleClick(v.getId())) {
                return;
            }
            new SubmitKapiDialog().show(getSupportFragmentManager(), "submit");
        });
        Bundle extras = getIntent().getExtras();

        // Set explicitly, so a launch without extras leaves the try button hidden at level 1.
        isTryFilter = false;
        if (extras != null) {
            needVipLevel = extras.getInt("key_need_vip", 0);
            isTryFilter = extras.getBoolean("key_is_try_filter", false);
            webKey = extras.getString("web_key");
            // getBoolean without a default gives false when the key is missing.
            importMode = extras.getBoolean("key_import_mode");
        }
        // 若已经解锁过rate，则按照免费处理
        if (needVipLevel == 2 && PreferenceUtils.isFlagSet("kapi_rate6")) {
            // Example: level 2 with the flag already saved becomes 0, so only the try button is
            // shown.
            needVipLevel = 0;
        }
        itemSpaceView = findViewById(R.id.viewItemSpace);
        tryLayout = findViewById(R.id.layoutTry);
        TextView tvTry = tryLayout.findViewById(R.id.tvTry);
        // For VIP users the unlock button is hidden and only the try button shows, with the
        // capture label. At level 1 or above it gets another background plus black text and icon
        // tint.
        if (TokenRequest.isVip()) {
            unlockLayout.setVisibility(View.GONE);
            tryLayout.setVisibility(View.VISIBLE);

            if (needVipLevel >= 1) {
                tryLayout.setBackgroundResource(R.drawable.preview_bg_themedetail_btnv2);
                ImageView ivTry = tryLayout.findViewById(R.id.ivTry);
                tvTry.setTextColor(Color.BLACK);
                ivTry.setImageTintList(ColorStateList.valueOf(Color.BLACK));
            }
            tvTry.setText(getString(R.string.common_tips_capture));
        } else {
            // Level 1 shows the unlock button and also the try button and spacer when isTryFilter
            // is set. Level 2 changes only the unlock text and icon and leaves visibility to the
            // layout. Level 0 swaps the unlock button for the try button.
            switch (needVipLevel) {
                case 1:
                    if (isTryFilter) {
                        itemSpaceView.setVisibility(View.VISIBLE);
                        tryLayout.setVisibility(View.VISIBLE);
                    }
                    unlockLayout.setVisibility(View.VISIBLE);
                    unlockTextView.setText(getString(R.string.preview_vip_unlock));
                    tvTry.setText(getString(R.string.common_tips_try));
                    unlockImageView.setImageResource(R.drawable.preview_ic_idea_unlock_vip);
                    break;
                case 2:
                    unlockTextView.setText(getString(R.string.preview_rate_unlock));
                    unlockImageView.setImageResource(R.drawable.preview_ic_idea_unlock_rate);
                    break;
                case 0:
                    unlockLayout.setVisibility(View.GONE);
                    tryLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // finish() only asks for the activity to close, so the log event after it still runs. If
        // resultPending is set, the caller also gets RESULT_OK.
        tryLayout.setOnClickListener(v -> {
            finish();
            HashMap<String, String> params = new HashMap<>();
            params.put("type", "try");
            params.put("effect_name", webKey);
            Logger2.trackEvent("shoot_effect_inspiration_Btn_try_click", params);
        });
        unlockLayout.setOnClickListener(v -> {
            if (ClickUtils.isFastClick()) {
                return;
            }
            String type = "";
            // Case 0 is reached after the rate path resets the level, because the unlock button
            // stays visible. Case 1 with VIP is reached when VIP status changed after the screen
            // was built.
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
                        Intent intent = new Intent(ThemeDetailActivityV2.this, BuyVipActivity.class);
                        // Passes the import mode to the purchase screen and tags the source as
                        // try_inspiration.
                        intent.putExtra("key_import_mode", importMode);
                        intent.putExtra("key_from", "try_inspiration");
                        startActivityForResult(intent, 52);
                    }
                    break;
                case 2:
                    type = "rate_unlock";
                    // Set before the store opens, so onResume sees it when the user comes back.
                    resultPending = true;
                    needVipLevel = 0;
                    StoreUtils.openStore(ThemeDetailActivityV2.this, null);
                    // Saving the flag makes later launches at level 2 start as level 0.
                    PreferenceUtils.setFlag("kapi_rate6");
                    break;
            }
            // For a level outside 0 to 2 the type stays empty and only this event is logged.
            HashMap params = AppHelpers.mapOf("type", type);
            params.put("effect_name", webKey);
            Logger2.trackEvent("shoot_effect_inspiration_Btn_sub_click", params);
        });

        Fragment fragment;
        // Uses the native fragment only when key_has_inspiration_bean is set; otherwise, including
        // with no extras, it uses the web-view fragment.
        if (extras != null && extras.getBoolean("key_has_inspiration_bean", false)) {
            fragment = new InspirationFragment();
        } else {
            fragment = new WebViewInspirationFragment();
        }
        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the risk of losing it on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.detail_content, fragment)
                .commitAllowingStateLoss();

        HashMap<String, String> params = new HashMap<>();
        params.put("effect_name", webKey);
        // The entry event carries the effect name, which may be null when the extra is absent;
        // HashMap accepts a null value.
        Logger2.trackEvent("inspiration_page_enter", params);
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initListener() {
    }

    @Override
    public final void goBuyVip(String from) {
        // Uses request code 52, so the outcome goes through the same VIP re-check in
        // onActivityResult as the unlock button.
        Intent intent = new Intent(ThemeDetailActivityV2.this, BuyVipActivity.class);
        intent.putExtra("key_from", from);
        startActivityForResult(intent, 52);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from request 52 is handled; a cancelled purchase leaves the screen
        // open.
        if (resultCode == RESULT_OK && requestCode == 52) {
            if (TokenRequest.isVip()) {
                setResult(RESULT_OK);
                finish();
            } else {
                // When the local VIP state is not updated yet, fetches user info and finishes only
                // if the response succeeds and reports VIP.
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
        // Makes the caller receive RESULT_OK after the rate path, whichever way the screen closes.
        if (resultPending) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // True only on the first resume after the store was opened.
        if (resultPending && !animationStarted) {
            animationStarted = true;
            unlockTextView.setText(getString(R.string.common_tips_try));
            unlockImageView.setImageResource(R.drawable.preview_ic_idea_try);
            lottieView.setAnimation("preview_kapi_rate_unlock.json");
            lottieView.playAnimation();

            // Fades the overlay text and icon in over 160 ms. Image alpha is an int, so an
            // animated value of 0.5 becomes 127.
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
            // Clicks the bubble layout at 1500 ms and at 3500 ms. Both clicks are removed if
            // onStop runs while the activity is finishing.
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
        // Cleanup runs only when finishing; an ordinary stop leaves callbacks and animations in
        // place.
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
