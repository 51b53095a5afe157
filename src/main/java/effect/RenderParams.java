package effect;

import com.renvizo.core.FilterEffect;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.utils.border.BorderHelper;
import com.renvizo.preview.utils.border.FittingConfig;

import java.util.HashMap;

/** What a cover or result render of the import editor draws: the theme, the border and each media's edits. */
public class RenderParams {
    public ThemeEntity theme;
    public BorderHelper borderHelper;
    public HashMap<String, FilterEffect> fittingCache;
    public HashMap<String, MediaEffectInfo> effectInfoMap;
    public FittingConfig fittingConfig;
    public int thumbnailScaleType;

    /** The filter to draw for a media: its own theme when it has an edit, else the screen's. */
    public String filterPath(String mediaPath) {
        MediaEffectInfo info = effectInfoMap == null ? null : effectInfoMap.get(mediaPath);
        ThemeEntity entity = info != null && info.mThemeEntity != null ? info.mThemeEntity : theme;
        return entity == null ? null : entity.getInstallPath();
    }
}
