/*
 * showOrNot reads a preference flag that defaults to true. If it is set, it shows a
 * CustomGuideHelper guide anchored on the add item, keeps the helper, then clears the flag.
 */
package com.renvizo.preview.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.widget.CustomGuideHelper;
import com.renvizo.preview.R;

/** The in-app album's first-time guide: points at the add item once, then remembers it was shown. */
public final class AlbumGuideHelper {
    public final Activity activity;
    public final SpUtils prefs;
    public CustomGuideHelper customGuideHelper;

    public AlbumGuideHelper(Activity activity, SpUtils prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    public final void showOrNot(Context context, View addItemView) {
        // A missing flag counts as first time. A finishing activity gets no guide and the flag
        // stays set, so the guide is tried again on the next call.
        if (activity == null || activity.isFinishing() || !prefs.preferences.getBoolean("first_time_album_guide", true)) {
            return;
        }
        CustomGuideHelper helper = new CustomGuideHelper(activity, prefs);
        CustomGuideHelper.GuideConfig config = new CustomGuideHelper.GuideConfig();
        config.targetView = addItemView;
        config.layoutRes = R.layout.preview_guide_step_ai_function;
        helper.showGuide(config);
        customGuideHelper = helper;
        // Cleared only after showGuide, so once the guide has shown, every later call returns at
        // the check above.
        prefs.putBoolean("first_time_album_guide", false);
    }
}
