package themecontext;

import com.renvizo.core.FilterEffect;
import com.renvizo.preview.db.entity.EffectParamEntity;
import com.renvizo.preview.db.entity.ThemeEntity;

/**
 * The host of a theme's effect-parameter panel: the theme being adjusted, its stored parameters,
 * the filter effect the parameters drive, and the notice that they changed.
 */
public interface PlayerController {
    /** The panel opened (true) or closed (false). */
    void setAdjustingParams(boolean adjusting);

    ThemeEntity getCurrentTheme();

    /** The stored parameters under {@code paramKey} (theme key and border key), or null. */
    EffectParamEntity getEffectParamEntity(String paramKey, String typeId);

    /** The filter effect the parameters of {@code typeId} act on, or null. */
    FilterEffect getFilterEffect(String typeId);

    /** The parameters changed (reset: back to the theme's own values); the host renders again. */
    void onEffectParamChanged(boolean reset);
}
