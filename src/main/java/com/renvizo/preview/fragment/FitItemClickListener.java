package com.renvizo.preview.fragment;

import android.os.Handler;
import android.os.Looper;

import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.utils.FittingConfigFactory;
import com.renvizo.preview.utils.border.BorderHelper;
import com.renvizo.preview.utils.border.FittingConfig;

import java.util.HashMap;

import download.DownloadCallback;
import download.DownloadTaskBuilder;
import v4.ItemClickCallback;

/** A fitting (border, watermark) of a fit type tapped: it becomes that type's fit effect. */
public final class FitItemClickListener implements ItemClickCallback<BorderEntity> {
    public final ThemesResourceFragment fragment;
    public final FitTypeEntity fitType;

    public FitItemClickListener(ThemesResourceFragment fragment, FitTypeEntity fitType) {
        this.fragment = fragment;
        this.fitType = fitType;
    }

    @Override
    public void onItemClick(int position, BorderEntity border) {
        if (fragment.controller == null || border == null) {
            return;
        }
        // A fitting not installed yet is downloaded first, as in the photo edit sheet, and applied once unpacked
        if (border.needUpdate()) {
            border.setDownloadStatus(1);
            notifyItem(position);
            DownloadTaskBuilder taskBuilder = new DownloadTaskBuilder();
            taskBuilder.url = border.getRemoteUrl();
            taskBuilder.type = "fit";
            taskBuilder.key = border.getKey();
            taskBuilder.callback = new DownloadCallback() {
                @Override
                public void onCompleted3(String extractedPath) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        border.setInstallPath(extractedPath);
                        border.updateLocalMd5();
                        border.setDownloadStatus(2);
                        notifyItem(position);
                        if (fragment.isAdded()) {
                            onItemClick(position, border);
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        border.setDownloadStatus(0);
                        notifyItem(position);
                    });
                }
            };
            taskBuilder.build();
            return;
        }
        // With the border's description (config.json) from its files, as the skin lays it out
        FittingConfig config;
        try {
            config = FittingConfigFactory.create(border.getInstallPath(), border, fragment.controller.getSelectedTheme() == null
                    ? null : fragment.controller.getSelectedTheme().getKey());
        } catch (Exception e) {
            return;
        }
        config.setFitTypeEntity(fitType);
        config.setTypeId(fitType.getKey());
        HashMap<String, FittingConfig> effects = new HashMap<>();
        // An outer border goes under the skin's out-border type (BorderHelper.OUT_BORDER_TYPE)
        effects.put(config.hasOutBorder() ? BorderHelper.OUT_BORDER_TYPE : fitType.getKey(), config);
        fragment.controller.updateFitEffects(false, effects);
        fragment.reportFitEffectClick(fitType, true);
        if (fragment.fitListAdapter != null) {
            fragment.fitListAdapter.notifyDataSetChanged();
        }
    }

    private void notifyItem(int position) {
        if (fragment.fitListAdapter != null) {
            fragment.fitListAdapter.notifyItemChanged(position);
        }
    }
}
