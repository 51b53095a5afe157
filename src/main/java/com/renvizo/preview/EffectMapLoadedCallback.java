package com.renvizo.preview;

import android.view.View;

import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.DataHolder;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.db.repository.MediaEffectInfoMapResult;
import com.renvizo.preview.dialog.ImportPhotoEditDialogFragment;
import com.renvizo.preview.utils.border.FittingConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The picked media's saved edits are loaded (0: when the editor opens): each media gets its
 * edit or a default one, the first media's effect becomes current, the GL preview takes over
 * from the placeholder, showing the first media, and the edit sheet opens below it; a picture's
 * stored outer border is laid again.
 */
public final class EffectMapLoadedCallback {
    public final int type;
    public final ImportEditActivityV2 activity;
    public final String filterId;

    public EffectMapLoadedCallback(int type, ImportEditActivityV2 activity, String filterId) {
        this.type = type;
        this.activity = activity;
        this.filterId = filterId;
    }

    public final void onLoaded(MediaEffectInfoMapResult result) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (result.getDefaultTheme() == null) {
            activity.handleLoadFailure();
            return;
        }
        activity.defaultTheme = result.getDefaultTheme();
        activity.effectInfoMap.putAll(result.getEffectInfoMap());
        for (Photo photo : activity.photos) {
            if (activity.effectInfoMap.get(photo.path) == null) {
                activity.addDefaultRecord(photo);
            }
        }
        MediaEffectInfo first = activity.effectInfoMap.get(activity.photos.get(0).path);
        activity.currentEffectInfo = first;
        activity.currentTheme = first.mThemeEntity;
        activity.isBusy = true;
        activity.glView.setVisibility(View.VISIBLE);
        activity.handleMediaChanged(0);
        // The edit sheet opens under the preview with the current theme's fittings as its tabs.
        ImportPhotoEditDialogFragment sheet = new ImportPhotoEditDialogFragment();
        ImportEditSheetHost host = new ImportEditSheetHost(activity);
        sheet.fittingController = host;
        sheet.setOnEventListener(host);
        sheet.editMode = activity.forceSyncFlag ? 3 : 0;
        sheet.isFittingEnabled = activity.autoSelectLightLeak;
        DataHolder.INSTANCE.put("them_entity", activity.currentTheme);
        activity.photoEditDialog = sheet;
        sheet.show(activity.getSupportFragmentManager(), "photo_edit");
        // A picture's stored outer border (a re-edit's) is laid again as a picked one is, so that saving composes
        // it; once the preview has drawn a frame, so its canvas has its size (the window may give the GL view its
        // surface only after this). A video's is laid with its size.
        if (activity.isImageMode && first.mFittingConfigMap != null) {
            final List<Map.Entry<String, FittingConfig>> fittings = new ArrayList<>(first.mFittingConfigMap.entrySet());
            activity.glView.getPreviewRender().runOnFrameRendered(() -> activity.glView.post(() -> {
                for (Map.Entry<String, FittingConfig> fitting : fittings) {
                    if (fitting.getValue() != null && fitting.getValue().hasOutBorder()) {
                        activity.handleUpdateBorder(fitting.getKey(), fitting.getValue());
                    }
                }
            }));
        }
    }
}
