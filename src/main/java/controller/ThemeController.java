package controller;

import android.graphics.drawable.Drawable;

import com.renvizo.preview.AiFilterController;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.event.SwitchThemeEvent;

import java.util.HashMap;
import java.util.Map;

import com.renvizo.preview.utils.border.FittingConfig;

/**
 * The host side of the filter sheet on the camera screen: opens the sheet, applies the theme the
 * user picks to the camera and remembers the selection while the sheet is closed.
 */
public class ThemeController implements themecontext.PlayerController {
    public static final String TAG_THEMES = "themes";

    public final PreviewActivity activity;
    public AiFilterController mAiFilterController = new AiFilterController();
    /** While the AI filter animation runs, the filter button keeps this icon. */
    public boolean mIconFrozen;
    public Drawable mFrozenDrawable;
    private ThemeEntity selectedTheme;
    /** The sheet is made by class name (it takes its controller from the activity when attached). */
    public static final String SHEET_CLASS = "com.renvizo.preview.fragment.ThemesResourceFragment";
    private androidx.fragment.app.DialogFragment fragment;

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
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        fragment = (androidx.fragment.app.DialogFragment) fm.getFragmentFactory().instantiate(activity.getClassLoader(), SHEET_CLASS);
        fragment.show(fm, TAG_THEMES);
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

    /**
     * The fittings (borders, watermarks) chosen for the theme; reset clears the current ones. The
     * skin lays each over the preview (and takes the cleared ones away).
     */
    public void updateFitEffects(boolean reset, HashMap effects) {
        HashMap<String, FittingConfig> changed = new HashMap<>();
        if (reset) {
            for (String type : activity.mFittingConfigs.keySet()) {
                changed.put(type, null);
            }
            activity.mFittingConfigs.clear();
        }
        activity.mFittingConfigs.putAll(effects);
        changed.putAll(effects);
        if (activity.mSkinFragment != null) {
            for (Map.Entry<String, FittingConfig> entry : changed.entrySet()) {
                activity.mSkinFragment.updateBorder(entry.getKey(), entry.getValue(), false);
            }
        }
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

    /** Whether a parameter panel is open over the sheet. */
    public boolean adjustingParams;

    @Override
    public void setAdjustingParams(boolean adjusting) {
        adjustingParams = adjusting;
    }

    @Override
    public ThemeEntity getCurrentTheme() {
        return getSelectedTheme();
    }

    @Override
    public com.renvizo.preview.db.entity.EffectParamEntity getEffectParamEntity(String paramKey, String typeId) {
        return com.renvizo.preview.db.ResourceDataBase.DatabaseHolder.instance.getBorderDao().getByKey(paramKey);
    }

    @Override
    public com.renvizo.core.FilterEffect getFilterEffect(String typeId) {
        return activity.mEffectGroup.getFilterEffect();
    }

    @Override
    public void onEffectParamChanged(boolean reset) {
        activity.mCameraView.getCameraDisplay().setEffectGroup(activity.mEffectGroup);
    }
}
