/*
 * Builds the guide overlay in code and adds it on top of the activity's content. show() reports
 * through ShowResult whether the overlay was added (SHOWN), held back by an open dialog fragment
 * (BLOCKED) or refused (REJECTED), and dismiss() removes it again. The preference is written only
 * when the overlay is really added, so a BLOCKED call can simply be made again later.
 */
package com.renvizo.preview;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.renvizo.common.global.SPGlobal;

/**
 * The guide that shows an existing oversea user what the upgrade brought: an overlay on the camera
 * screen, shown once (preference "oversea_old_user_upgrade_guide_v1"); it waits while another
 * dialog is open.
 */
public final class OverseaOldUserUpgradeGuideController {
    public enum ShowResult { SHOWN, BLOCKED, REJECTED }

    static final String KEY_SHOWN = "oversea_old_user_upgrade_guide_v1";

    private final PreviewActivity activity;
    private FrameLayout overlay;

    public OverseaOldUserUpgradeGuideController(PreviewActivity activity) {
        this.activity = activity;
    }

    /**
     * REJECTED covers two cases: a finishing or destroyed activity, and a guide that was already
     * shown.
     */
    public ShowResult show() {
        if (activity.isFinishing() || activity.isDestroyed()
                || SPGlobal.getNameSPUtils().getBoolean(KEY_SHOWN, false)) {
            return ShowResult.REJECTED;
        }
        // Any DialogFragment that is added in the activity's own fragment manager makes the result
        // BLOCKED; child fragments are not checked, and the preference stays unset.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()) {
                return ShowResult.BLOCKED;
            }
        }
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0xB3000000);
        // Clickable, so taps on the dimmed background are consumed here and do not reach the
        // camera screen below; only the OK text closes the guide.
        overlay.setClickable(true);
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        TextView text = new TextView(activity);
        text.setText(R.string.screen_upgrade_guide_text);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        TextView ok = new TextView(activity);
        ok.setText(R.string.screen_upgrade_guide_ok);
        ok.setTextColor(Color.BLACK);
        ok.setBackgroundColor(Color.WHITE);
        ok.setGravity(Gravity.CENTER);
        ok.setPadding(48, 24, 48, 24);
        ok.setOnClickListener(v -> dismiss());
        card.addView(text);
        card.addView(ok);
        overlay.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        activity.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Marked as shown as soon as the overlay is attached, so the guide does not come back even
        // if the screen closes before OK is tapped.
        SPGlobal.getNameSPUtils().putBoolean(KEY_SHOWN, true);
        return ShowResult.SHOWN;
    }

    public void dismiss() {
        // Works when called twice or before show(): it removes only an overlay that still has a
        // ViewGroup parent, and then forgets it.
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }
}
