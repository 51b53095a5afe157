/*
 * Builds the privacy settings screen, which has a back button and two switches backed by shared
 * preferences. It also has a hidden gesture: holding the title for three seconds opens the debug
 * screen. Each switch is set from its stored value before its listener is attached. One Handler
 * carries the pending debug launch from the press event to the release event.
 */
package com.renvizo.main;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.Switch;

import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.Nav;
import com.renvizo.common.utils.SpUtils;

@SuppressLint("NonConstantResourceId")
public class PrivacyActivity extends BaseFullActivity {

    /**
     * Holds the pending debug-screen launch; clearing all its callbacks and messages cancels that
     * launch.
     */
    public final Handler handler = new Handler();

    @Override
    public final int getLayoutId() {
        return R.layout.main_activity_privacy;
    }

    @Override
    public final void initData() {

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void initView() {
        findViewById(R.id.main_btn_back).setOnClickListener(view -> {
            if (!ClickUtils.isFastClick()) {
                finish();
            }
        });
        SpUtils spUtils = SpUtils.getInstance(getPackageName());
        Switch swRecommend = findViewById(R.id.main_recommend);
        SharedPreferences preferences = spUtils.preferences;
        // setChecked runs before the listener is attached, so restoring the stored value neither
        // writes it back nor notifies any callbacks.
        swRecommend.setChecked(preferences.getBoolean("ENABLE_RECOMMAND", false));
        swRecommend.setOnCheckedChangeListener(new RecommendSwitchListener(spUtils));

        Switch swBeta = findViewById(R.id.sw_join_effect_preview);
        // The default of false means a fresh install starts with both switches off.
        swBeta.setChecked(preferences.getBoolean("enable_beta_preview", false));
        swBeta.setOnCheckedChangeListener(new BetaPreviewSwitchListener(spUtils));

        findViewById(R.id.tvTitle).setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Clearing first leaves at most one pending launch if a new press starts
                    // before the last one was released.
                    handler.removeCallbacksAndMessages(null);
                    // 30 * 100 gives a delay of 3000 ms.
                    handler.postDelayed(() -> {
                        //长按三秒
                        startActivity(Nav.getActivityIntent(this, "/main/moduleDebugActivity"));
                    }, 30 * 100);
                    break;
                // A cancel is handled like a release, so a gesture taken over by a parent view
                // also drops the pending launch.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    //放开
                    handler.removeCallbacksAndMessages(null);
                    break;
            }
            // Returning false leaves the event unconsumed, so the title still receives the tap and
            // its click listener fires.
            return false;
        });
        findViewById(R.id.tvTitle).setOnClickListener(new TitleClickListener());
    }

    @Override
    public final void initListener() {

    }
}
