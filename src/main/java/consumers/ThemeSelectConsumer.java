/*
 * Hands the stored theme list to the filter sheet: each list is posted to the main thread and
 * passed to ThemesResourceFragment.updateThemeList together with the key to select.
 */
package consumers;

import android.os.Handler;
import android.os.Looper;

import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.fragment.ThemesResourceFragment;

import java.util.List;

import io.reactivex.functions.Consumer;
import resourcedao.ThemeDao;

/** The stored themes fill the filter sheet's lists, with the theme of selectKey selected. */
public final class ThemeSelectConsumer implements Consumer<List<ThemeEntity>> {
    public final ThemesResourceFragment fragment;
    public final String selectKey;
    public final ThemeDao themeDao;

    public ThemeSelectConsumer(ThemesResourceFragment fragment, String selectKey, ThemeDao themeDao) {
        this.fragment = fragment;
        this.selectKey = selectKey;
        this.themeDao = themeDao;
    }

    @Override
    public void accept(List<ThemeEntity> themes) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The post runs later, so a sheet detached in the meantime is skipped.
            if (fragment.isAdded()) {
                // A theme is selected only if the sheet's autoSelect is on and selectKey is not
                // null.
                ThemesResourceFragment.updateThemeList(fragment, themes, fragment.autoSelect && selectKey != null, selectKey);
            }
        });
    }
}
