/*
 * Base for full-screen activities. On every resume, setTransparentStatusBar hides the system bars
 * in sticky immersive mode, makes the status bar transparent and, on API 28 and above, lets
 * content use the short-edge display cutout. When needUseSoftKeyBoard returns true, onCreate
 * registers this class as a global-layout listener on the content view. onGlobalLayout watches for
 * the soft keyboard closing and then re-applies the full-screen flags. onDestroy removes the
 * listener.
 */
package com.renvizo.base.activity;

import logging.Logger2;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;


public abstract class BaseFullActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = "BaseFullActivity";
    /**
     * Tracks whether the last layout pass looked like an open keyboard; only a change from true to
     * false triggers any action.
     */
    private boolean mIsKeyboardShowing;

    public void hideNaviWhenKeyboardHidden() {
        View contentView = findViewById(android.R.id.content);
        if (contentView == null) {
            Logger2.error(TAG, "contentView not found", null);
            return;
        }
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needUseSoftKeyBoard()) {
            hideNaviWhenKeyboardHidden();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        View contentView = findViewById(android.R.id.content);
        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        View contentView = findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }
        contentView.getWindowVisibleDisplayFrame(r);
        int screenHeight = contentView.getRootView().getHeight();
        // The part of the root view below the visible frame is treated as keyboard height. It
        // counts as open above 15% of the root height. Example: with root 2000 and frame bottom
        // 1200, 800 > 300, so it is open; with frame bottom 1950, 50 < 300, so it is closed.
        int keypadHeight = screenHeight - r.bottom;
        if (keypadHeight > screenHeight * 0.15) {
            if (!mIsKeyboardShowing) {
                mIsKeyboardShowing = true;
            }
        } else {
            if (mIsKeyboardShowing) {
                mIsKeyboardShowing = false;
                // Closing the keyboard can bring back the system bars, so the full-screen flags
                // are applied again.
                setTransparentStatusBar();
            }
        }
    }

    public void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Lets the window draw into the display cutout area along the short edges; a failure
            // to apply this is only printed.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            try {
                window.setAttributes(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Sticky immersive mode hides both the navigation bar and the status bar, which reappear
        // briefly when the user swipes from an edge.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTransparentStatusBar();
    }

    public boolean needUseSoftKeyBoard() {
        return false;
    }
}
