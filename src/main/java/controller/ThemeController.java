package controller;

import android.graphics.drawable.Drawable;

import com.renvizo.preview.AiFilterController;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.event.SwitchThemeEvent;
import com.renvizo.preview.fragment.ThemesResourceFragment;

import java.util.HashMap;

/**
 * The host side of the filter sheet on the camera screen: opens the sheet, applies the theme the
 * user picks to the camera and remembers the selection while the sheet is closed.
 */
public class ThemeController {
    public static final String TAG_THEMES = "themes";

    public final PreviewActivity activity;
    public AiFilterController mAiFilterController = new AiFilterController();
    /** While the AI filter animation runs, the filter button keeps this icon. */
    public boolean mIconFrozen;
    public Drawable mFrozenDrawable;
    private ThemeEntity selectedTheme;
    private ThemesResourceFragment fragment;

    public ThemeController(PreviewActivity activity) {
        this.activity = activity;
    }

    /** The media the sheet filters: null on the camera, "picture" or "video" when importing. */
    public String getMediaType() {
        return null;
    }

    public boolean isImportMode() {
        return false;
    }

    public void showThemePanel() {
        if (isThemesFragmentShowing() || activity.isFinishing()) {
            return;
        }
        fragment = new ThemesResourceFragment();
        fragment.controller = this;
        fragment.show(activity.getSupportFragmentManager(), TAG_THEMES);
    }

    public void showFilmThemePanel() {
        showThemePanel();
    }

    public boolean isThemesFragmentShowing() {
        return fragment != null && fragment.isAdded();
    }

    public void applySelectTheme(SwitchThemeEvent event) {
        if (event.themeEntity != null) {
            selectedTheme = event.themeEntity;
        }
        activity.applyTheme(event);
    }

    /** The fittings (borders, watermarks) chosen for the theme; reset clears the current ones. */
    public void updateFitEffects(boolean reset, HashMap effects) {
        if (reset) {
            activity.mFittingConfigs.clear();
        }
        activity.mFittingConfigs.putAll(effects);
    }

    public void setSelectedTheme(ThemeEntity theme) {
        selectedTheme = theme;
    }

    public ThemeEntity getSelectedTheme() {
        return selectedTheme != null ? selectedTheme : activity.mThemeEntity;
    }

    public void onDismissed() {
        fragment = null;
    }
}
